/*
 * Moves the selection back one item on each tap and reports the new index through the callback.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.decrementOnTap(
    selectedIndex: State<Int>,
    onItemSelected: (Int) -> Unit
) {
    detectTapGestures(
        onTap = {
            if (selectedIndex.value > 0) {
                onItemSelected(selectedIndex.value - 1)
            }
        }
    )
}
