/*
 * Animates the sheet over 220 ms to the given fraction, writing each frame to currentFractionVal;
 * unlike animateSheetHeight it writes even during a drag and reports nothing when done.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState

internal suspend fun settleSheetHeight(
    heightAnimatable: Animatable<Float, AnimationVector1D>,
    current: Float,
    currentFractionVal: MutableState<Float>
) {
    heightAnimatable.snapTo(getSheetHeight(currentFractionVal))
    heightAnimatable.animateTo(current, tween(220, easing = FastOutSlowInEasing)) {
        currentFractionVal.value = value
    }
}
