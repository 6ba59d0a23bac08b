/*
 * Reports taps on the element as a share click and keeps isSharePressed true while a finger is
 * down on it.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.detectShareTaps(
    isSharePressed: MutableState<Boolean>,
    onShareClick: () -> Unit
) {
    // onPress runs on every touch-down to track the pressed flag; onTap fires only when that press
    // ends in a release rather than a cancel.
    detectTapGestures(
        onPress = {
            trackSharePress(isSharePressed)
        },
        onTap = {
            onShareTap(onShareClick, it)
        },
    )
}

private fun onShareTap(onShareClick: () -> Unit, it: Offset) {
    onShareClick()
}
