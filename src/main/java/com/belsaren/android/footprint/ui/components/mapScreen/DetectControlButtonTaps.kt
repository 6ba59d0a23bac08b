/*
 * Turns pointer taps into a pressed flag, held for the length of each touch, and a click callback
 * that fires on a completed tap.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

private suspend fun PointerInputScope.detectControlButtonTaps(
    isPressed: MutableState<Boolean>,
    onClick: () -> Unit,
) {
    detectTapGestures(
        onPress = { onPressRelease(isPressed) },
        onTap = { onClick() },
    )
}
