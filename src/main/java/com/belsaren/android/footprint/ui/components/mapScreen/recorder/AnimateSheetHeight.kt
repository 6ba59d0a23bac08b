/*
 * Animates the sheet from its current fraction to the anchor held in targetFractionVal over 220
 * ms, then reports that anchor through the callback.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState

internal suspend fun animateSheetHeight(
    heightAnimatable: Animatable<Float, AnimationVector1D>,
    onHeightFractionChanged: (Float) -> Unit,
    currentFractionVal: MutableState<Float>,
    targetFractionVal: MutableState<Float>,
    draggingVal: MutableState<Boolean>
) {
    // Snapping first makes the tween start from the height the drag left behind.
    heightAnimatable.snapTo(getSheetHeight(currentFractionVal))

    val target = getAnchor(targetFractionVal)
    heightAnimatable.animateTo(target, tween(220, easing = FastOutSlowInEasing)) {
        // Follow the animation only while the user is not dragging
        if (!draggingVal.value) {
            currentFractionVal.value = value
        }
    }
    // The anchor is read again rather than reusing target, so a change made during the animation
    // is what gets reported.
    onHeightFractionChanged(getAnchor(targetFractionVal))
}
