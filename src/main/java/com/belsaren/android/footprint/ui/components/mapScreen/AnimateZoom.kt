/*
 * Tweens animZoom back to a zoom of 1 over 400 ms, copying each frame's value into zoomScale until
 * it ends or is cancelled.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState

internal suspend fun animateZoom(animZoom: Animatable<Float, AnimationVector1D>, zoomScale: MutableState<Float>) {
    animZoom.animateTo(1f, tween(400)) { zoomScale.value = value }
}
