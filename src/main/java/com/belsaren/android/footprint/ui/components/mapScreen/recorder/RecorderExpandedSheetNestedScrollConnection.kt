/*
 * Lets the expanded recorder sheet join nested scrolling so it resizes between the 0.3 and 0.8
 * fractions around its inner list. Scroll the list leaves over becomes a new currentFractionVal,
 * and the consumed pixels are added to accumulatedDragPxVal. On release, a fast fling moves
 * targetFractionVal one anchor step, and otherwise settleToAnchor runs with the same state. The
 * MutableState fields belong to the caller, so every write here is seen by the composable holding
 * them.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity
import kotlinx.coroutines.CoroutineScope
import kotlin.math.abs

internal class RecorderExpandedSheetNestedScrollConnection(
    private val currentFractionVal: MutableState<Float>,
    private val draggingVal: MutableState<Boolean>,
    private val containerHeightPxVal: MutableState<Float>,
    private val accumulatedDragPxVal: MutableState<Float>,
    private val flingVelocityThreshold: Float,
    private val targetFractionVal: MutableState<Float>,
    private val thresholdPx: Float,
    private val coroutineScope: CoroutineScope,
    private val heightAnimatable: Animatable<Float, AnimationVector1D>
) : NestedScrollConnection {
    /**
     * Works on scroll the inner list did not use; negative y grows the sheet, positive y shrinks
     * it, and the returned offset is what the sheet consumed.
     */
    override fun onPostScroll(
        consumed: Offset,
        available: Offset,
        source: NestedScrollSource
    ): Offset {
        val delta = available.y
        if (delta == 0f) return Offset.Zero

        // Only take over if we are in range 0.3 to 0.8
        if (delta < 0f && getSheetHeight(currentFractionVal) < 0.8f ||
            delta > 0f && getSheetHeight(currentFractionVal) > 0.3f
        ) {
            setSettling(draggingVal, true)
            // Null when the container height or the sheet height is not positive, so nothing is
            // consumed though the drag is still marked active.
            val containerHeight =
                containerHeightPxVal.value.takeIf { h ->
                    !(h <= 0f) && !(getSheetHeight(currentFractionVal) <= 0f)
                }
            val y =
                containerHeight?.let { h ->
                    val d = delta
                    // Convert pixel delta to fraction delta, then clamp to [0.3, 0.8].
                    val fractionPerPx = h / currentFractionVal.value
                    // Example: h = 1000 at fraction 0.5 gives 2000, delta -100 gives 0.55, and y
                    // is -100, so all of it is used; at 0.78 the same delta clamps to 0.8 and
                    // consumes only about -25.6 px.
                    val target =
                        (currentFractionVal.value - d / fractionPerPx).coerceIn(0.3f, 0.8f)
                    val fractionChange = currentFractionVal.value - target

                    currentFractionVal.value = target
                    fractionChange * fractionPerPx
                } ?: 0f

            // A non-zero running total later tells the fling handlers that a settle is still owed.
            accumulatedDragPxVal.value = getDragOffset(accumulatedDragPxVal) + y
            return Offset(0f, y)
        }
        return Offset.Zero
    }

    override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
        val velocity = available.y
        // Same one-step anchor rule as handleSheetFling, applied after the list has flung.
        if (abs(velocity) >= flingVelocityThreshold) {
            val current = getAnchor(targetFractionVal)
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
            if (target != current) {
                targetFractionVal.value = target
            }
            // Claims all remaining velocity, even when the anchor stayed the same.
            return available
        } else if (draggingVal.value || getDragOffset(accumulatedDragPxVal) != 0f) {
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
        return Velocity.Zero
    }

    override suspend fun onPreFling(available: Velocity): Velocity {
        val velocity = available.y
        // Runs before the inner list flings, so a fast fling that changes anchor resizes the sheet
        // and the list gets no velocity.
        if (abs(velocity) >= flingVelocityThreshold) {
            val current = getAnchor(targetFractionVal)
            val target =
                if (velocity < 0f) {
                    // Swipe Up
                    when (current) {
                        0.3f -> 0.5f
                        else -> 0.8f // snap to full if between or at 0.5
                    }
                } else {
                    // Swipe Down
                    when (current) {
                        0.8f -> 0.5f
                        else -> 0.3f // snap to collapsed if between or at 0.5
                    }
                }

            // Reset drag position and start settling
            accumulatedDragPxVal.value = 0f
            setSettling(draggingVal, false)
            if (target != current) {
                targetFractionVal.value = target
            }
            // Passing the velocity on when no step happened, such as an upward fling at 0.8, lets
            // the list fling its content instead.
            return if (target != current) available else Velocity.Zero
        }

        // A slow release after the sheet moved settles it here, before the list flings.
        if (draggingVal.value || getDragOffset(accumulatedDragPxVal) != 0f) {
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
        return Velocity.Zero
    }
}
