/*
 * Moves the panel offset animatable to a target pixel value, either with a 200 ms FastOutSlowIn
 * tween while isAnimating is raised, or with an instant snap when shouldAnimate is off. A snap
 * re-arms shouldAnimate through setBooleanState, so clearing the flag causes exactly one jump and
 * later changes animate again.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState

private suspend fun animatePanelOffset(
    targetOffsetPx: Float,
    stateOffsetAnimatable: Animatable<Float, AnimationVector1D>,
    shouldAnimate: MutableState<Boolean>,
    panelState: MutableState<PanelState>,
    isAnimating: MutableState<Boolean>
) {
    if (shouldAnimate.value) {
        println("MapContentView - 状态切换动画: panelState=${panelState.value}, targetOffsetPx=$targetOffsetPx, currentValue=${stateOffsetAnimatable.value}")
        isAnimating.value = true
        stateOffsetAnimatable.animateTo(
            targetValue = targetOffsetPx,
            animationSpec = tween(durationMillis = 200, easing = FastOutSlowInEasing)
        )
        // Reached only after animateTo returns, so the flag covers the whole tween.
        isAnimating.value = false
    } else {
        println("MapContentView - 状态切换无动画: panelState=${panelState.value}, targetOffsetPx=$targetOffsetPx")
        stateOffsetAnimatable.snapTo(targetOffsetPx)
        setBooleanState(shouldAnimate, true)
    }
}
