/*
 * Pointer handler that turns drags on the globe into rotation and short presses into taps. It sets
 * isInteracting while a press lasts so globeRotationLoop stops its own motion. On release it
 * leaves velocityX and velocityY holding half the last step, so that loop carries the motion on as
 * inertia.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.math.abs
import kotlin.math.sqrt

suspend fun PointerInputScope.regionGlobeGestures(
    enableVerticalRotation: Boolean,
    onGlobeTap: (() -> Unit)?,
    isInteracting: MutableState<Boolean>,
    velocityX: MutableFloatState,
    velocityY: MutableFloatState,
    rotationYAngle: Float?,
    onRotationYChanged: (Float) -> Unit,
    internalRotationY: MutableFloatState,
    rotationX: MutableFloatState
) {
    val regionOutlineTapHitRatio = 0.85f
    val regionOutlineDragTapSlopPixels = 10f
    val regionOutlineDragDampingFactor = 1.15f

    awaitEachGesture {
        val down = awaitFirstDown(requireUnconsumed = false)
        val w = size.width
        val h = size.height
        // For a 1000×800 view the radius is 400 × 0.85 = 340 px, and presses count up to 340 ×
        // 1.15 = 391 px from the centre; farther presses are ignored without consuming anything.
        val radius = minOf(w, h).toFloat() / 2f * regionOutlineTapHitRatio
        val touchX = down.position.x - w / 2f
        val touchY = down.position.y - h / 2f
        val distanceFromCenter = sqrt(touchX * touchX + touchY * touchY)

        if (radius > 0f && distanceFromCenter <= radius * regionOutlineDragDampingFactor) {
            isInteracting.value = true
            // Touching stops any inertia still running.
            velocityX.floatValue = 0f
            velocityY.floatValue = 0f

            var moved = false
            var lastPos = down.position
            while (true) {
                val event = awaitPointerEvent()
                // Follows the pointer that went down first, and falls back to the first change in
                // the event if that pointer is absent.
                val change = event.changes.firstOrNull { it.id == down.id } ?: event.changes.firstOrNull()
                if (change != null && change.pressed) {
                    val pos = change.position
                    val delta = pos - lastPos
                    
                    // Travel over 10 px from the press point on one axis counts as moving, so a
                    // slow drag made of small steps does not end as a tap.
                    val travel = pos - down.position
                    if (abs(travel.x) > regionOutlineDragTapSlopPixels || abs(travel.y) > regionOutlineDragTapSlopPixels) {
                        moved = true
                    }

                    if (radius > 1f && (delta.x != 0f || delta.y != 0f)) {
                        change.consume()
                        // Drag is scaled by the radius: 34 px to the right with a radius of 340
                        // gives a Y step of -0.1.
                        advanceAngle(rotationYAngle, onRotationYChanged, internalRotationY, -delta.x / radius)
                        if (enableVerticalRotation) {
                            rotationX.floatValue = (rotationX.floatValue + delta.y / radius).coerceIn(-1.4f, 1.4f)
                            velocityX.floatValue = delta.y / radius / 2f
                        }
                        // Set even when vertical rotation is off, in which case velocityX stays at
                        // the 0 set on touch.
                        velocityY.floatValue = -delta.x / radius / 2f
                    }
                    lastPos = pos
                }
                // The gesture ends only when every pointer is up.
                if (event.changes.all { !it.pressed }) break
            }

            // Treat the gesture as a tap when the pointer barely moved
            if (!moved) {
                onGlobeTap?.invoke()
            }

            isInteracting.value = false
        }
    }
}
