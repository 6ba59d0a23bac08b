/*
 * Reports taps on the element as a shadow click and keeps isShadowPressed true while a finger is
 * down on it.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.detectShadowTaps(
    isShadowPressed: MutableState<Boolean>,
    onShadowClick: () -> Unit
) {
    // onPress runs on every touch-down to track the pressed flag; onTap fires only when that press
    // ends in a release rather than a cancel.
    detectTapGestures(
        onPress = {
            trackShadowPress(isShadowPressed)
        },
        onTap = {
            onShadowTap(onShadowClick, it)
        },
    )
}

private fun onShadowTap(onShadowClick: () -> Unit, it: Offset) {
    onShadowClick()
}
