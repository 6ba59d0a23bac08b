/*
 * Resets the view to the initial yaw and pitch and to zoom 1. Three child coroutines of the
 * receiver scope run the three tweens in parallel, and the function returns without waiting for
 * them.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.snapAndAnimate(
    animYaw: Animatable<Float, AnimationVector1D>, animPitch: Animatable<Float, AnimationVector1D>, animZoom: Animatable<Float, AnimationVector1D>,
    yawDeg: MutableState<Float>, pitchDeg: MutableState<Float>, zoomScale: MutableState<Float>,
    initialYaw: Float, initialPitch: Float
) {
    // snapTo starts each tween from the current state value and cancels any animation still
    // running on that Animatable, so a repeated reset begins from where the view is now.
    animYaw.snapTo(yawDeg.value); animPitch.snapTo(pitchDeg.value); animZoom.snapTo(zoomScale.value)
    launch { animateYaw(animYaw, initialYaw, yawDeg) }
    launch { animatePitch(animPitch, initialPitch, pitchDeg) }
    launch { animateZoom(animZoom, zoomScale) }
}
