/*
 * Eases the alert's offset back to zero over 300 ms, using the same curve as the show animation.
 */
package com.belsaren.android.footprint.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

suspend fun animateOffsetToZero(
    offsetY: Animatable<Float, AnimationVector1D>
) {
    offsetY.animateTo(0f, animationSpec = tween(300, easing = FastOutSlowInEasing))
}
