/*
 * Drives a dropdown alert's vertical offset from its visibility flag. When hidden, it slides the
 * offset to hiddenOffsetPx and then clears keepVisible. When shown, it waits 50 ms and slides the
 * offset down to zero, using the same 300 ms easing in both directions.
 */
package com.belsaren.android.footprint.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun animateAlertVisibility(
    state: DropdownAlertData,
    offsetY: Animatable<Float, AnimationVector1D>,
    hiddenOffsetPx: Float,
    keepVisible: MutableState<Boolean>
) {
    if (!state.visible.value) {
        offsetY.animateTo(
            targetValue = hiddenOffsetPx,
            animationSpec = tween(300, easing = FastOutSlowInEasing)
        )
        // Runs only after animateTo returns, so keepVisible stays true for the whole slide-out.
        keepVisible.value = false
    } else {
        delay(50)
        offsetY.animateTo(
            targetValue = 0f,
            animationSpec = tween(300, easing = FastOutSlowInEasing)
        )
    }
}
