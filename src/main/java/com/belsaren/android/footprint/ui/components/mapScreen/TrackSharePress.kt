/*
 * Holds the share pressed flag true for the length of one press.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState

internal suspend fun PressGestureScope.trackSharePress(isSharePressed: MutableState<Boolean>) {
    isSharePressed.value = true
    // The flag is reset whether the press is released or cancelled.
    tryAwaitRelease()
    isSharePressed.value = false
}
