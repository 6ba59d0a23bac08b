/*
 * Ends a released drag: a fling at or above flingVelocityThreshold moves targetFractionVal one
 * anchor step among 0.3, 0.5 and 0.8, while a slower release is handed to settleToAnchor with the
 * shared drag state.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlin.math.abs

internal fun handleSheetFling(
    velocity: Float,
    flingVelocityThreshold: Float,
    thresholdPx: Float,
    coroutineScope: CoroutineScope,
    targetFractionVal: MutableState<Float>,
    accumulatedDragPxVal: MutableState<Float>,
    currentFractionVal: MutableState<Float>,
    draggingVal: MutableState<Boolean>,
    heightAnimatable: Animatable<Float, AnimationVector1D>
) {
    if (abs(velocity) >= flingVelocityThreshold) {
        val current = getAnchor(targetFractionVal)
        // Negative velocity steps up (0.3 to 0.5, otherwise 0.8) and positive steps down (0.8 to
        // 0.5, otherwise 0.3), so a fling up from 0.5 lands on 0.8.
        val target =
            if (velocity < 0f) {
                when (current) {
                    0.3f -> 0.5f
                    else -> 0.8f
                }
            } else {
                when (current) {
                    0.8f -> 0.5f
                    else -> 0.3f
                }
            }

        accumulatedDragPxVal.value = 0f
        setSettling(draggingVal, false)
        // An upward fling already at 0.8 leaves targetFractionVal unwritten.
        if (target != current) {
            targetFractionVal.value = target
        }
    } else {
        settleToAnchor(
            thresholdPx,
            coroutineScope,
            targetFractionVal,
            accumulatedDragPxVal,
            currentFractionVal,
            draggingVal,
            heightAnimatable
        )
    }
}
