/*
 * Tweens animYaw to initialYaw over 400 ms and mirrors every frame's value into yawDeg, suspending
 * until the animation ends or is cancelled.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState

internal suspend fun animateYaw(animYaw: Animatable<Float, AnimationVector1D>, initialYaw: Float, yawDeg: MutableState<Float>) {
    animYaw.animateTo(initialYaw, tween(400)) { yawDeg.value = value }
}
