/*
 * Moves the selection forward one item on each tap and reports the new index through the callback.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.incrementOnTap(
    items: List<String>,
    selectedIndex: State<Int>,
    onItemSelected: (Int) -> Unit
) {
    detectTapGestures(
        onTap = {
            if (selectedIndex.value < items.lastIndex) {
                onItemSelected(selectedIndex.value + 1)
            }
        }
    )
}
