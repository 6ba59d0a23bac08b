/*
 * Frame loop that animates the globe until its coroutine is cancelled. Each frame it stamps the
 * frame time and steps the tag index every two seconds. While isInteracting is false it applies
 * the velocities left by regionGlobeGestures as decaying inertia. Once they fade, it eases the
 * tilt back to its base and keeps a slow Y spin.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlin.math.abs

suspend fun CoroutineScope.globeRotationLoop(
    frameTick: MutableLongState,
    lastTagSwitchTime: MutableLongState,
    currentTagIndex: MutableIntState,
    isInteracting: MutableState<Boolean>,
    velocityX: MutableFloatState,
    velocityY: MutableFloatState,
    rotationX: MutableFloatState,
    rotationYAngle: Float?,
    onRotationYChanged: (Float) -> Unit,
    internalRotationY: MutableFloatState
) {
    val baseRotationX = 0.26f
    val globeAutoRotationY = -0.002f
    val toroidalDamping = 0.95f

    while (isActive) {
        withFrameNanos { nanos ->
            frameTick.longValue = nanos
            // Tag timing uses wall-clock milliseconds, not the frame time, and switches only once
            // more than 2000 ms have passed.
            val now = System.currentTimeMillis()

            // Cycle tags every 2 seconds
            if (now - lastTagSwitchTime.longValue > 2000L) {
                currentTagIndex.intValue += 1
                lastTagSwitchTime.longValue = now
            }

            if (!isInteracting.value) {
                val hasInertia = abs(velocityX.floatValue) > 0.0001f || abs(velocityY.floatValue) > 0.0001f
                if (hasInertia) {
                    // Inertial momentum drift
                    rotationX.floatValue = (rotationX.floatValue + velocityX.floatValue).coerceIn(-1.4f, 1.4f)
                    advanceAngle(rotationYAngle, onRotationYChanged, internalRotationY, velocityY.floatValue)
                    
                    // Each frame keeps 95% of the speed, so a velocity of 0.01 falls under the
                    // 0.0001 threshold after about 90 frames.
                    velocityX.floatValue *= toroidalDamping
                    velocityY.floatValue *= toroidalDamping
                } else {
                    // Idle drift back to the base tilt and perpetual Y rotation
                    advanceAngle(rotationYAngle, onRotationYChanged, internalRotationY, globeAutoRotationY)
                    if (abs(rotationX.floatValue - baseRotationX) > 0.001f) {
                        // Closes 5% of the gap per frame and snaps once within 0.001, so from a
                        // tilt of 0 it takes about 109 frames.
                        rotationX.floatValue += (baseRotationX - rotationX.floatValue) * 0.05f
                    } else {
                        rotationX.floatValue = baseRotationX
                    }
                }
            }
        }
    }
}
