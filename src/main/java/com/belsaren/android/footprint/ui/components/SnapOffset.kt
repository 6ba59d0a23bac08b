/*
 * Sets the offset at once, without animation, so the alert tracks each drag delta directly.
 */
package com.belsaren.android.footprint.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

suspend fun snapOffset(
    offsetY: Animatable<Float, AnimationVector1D>,
    newOffset: Float
) {
    offsetY.snapTo(newOffset)
}
