/*
 * Holds the pressed flag true from touch-down until the pointer lifts or the gesture is cancelled.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState

internal suspend fun PressGestureScope.onPressRelease(isPressed: MutableState<Boolean>) {
    isPressed.value = true
    tryAwaitRelease()
    isPressed.value = false
}
