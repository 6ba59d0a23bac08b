/*
 * Tweens animPitch to initialPitch over 400 ms and writes each frame's value into pitchDeg so
 * anything reading that state follows. The call suspends until the animation ends or is cancelled.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState

internal suspend fun animatePitch(animPitch: Animatable<Float, AnimationVector1D>, initialPitch: Float, pitchDeg: MutableState<Float>) {
    animPitch.animateTo(initialPitch, tween(400)) { pitchDeg.value = value }
}
