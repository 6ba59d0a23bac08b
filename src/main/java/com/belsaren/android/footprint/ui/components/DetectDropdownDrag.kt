/*
 * Lets the user drag the alert vertically. Each drag delta moves the offset, clamped so it never
 * goes above zero. On release, the alert is either dismissed or eased back to zero. The gesture
 * callbacks are not suspending, so offset changes run in coroutines launched on the given scope.
 */
package com.belsaren.android.footprint.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

suspend fun PointerInputScope.detectDropdownDrag(
    offsetY: Animatable<Float, AnimationVector1D>,
    hiddenOffsetPx: Float,
    state: DropdownAlertData,
    scope: CoroutineScope
) {
    detectVerticalDragGestures(
        onDragEnd = {
            // Dismiss when dragged past a third of the hidden offset, otherwise spring back
            if (offsetY.value < hiddenOffsetPx / 3) {
                // This only flips the flag and starts no animation here. With hiddenOffsetPx at
                // -300 the threshold is -100, so a release at -150 dismisses the alert.
                state.visible.value = false
            } else if (state.visible.value) {
                scope.launch {
                    animateOffsetToZero(offsetY)
                }
            }
        },
        onVerticalDrag = { change: PointerInputChange, dragAmount: Float ->
            change.consume()
            val newOffset = (offsetY.value + dragAmount).coerceAtMost(0f)
            scope.launch {
                snapOffset(offsetY, newOffset)
            }
        }
    )
}
