/*
 * Runs a per-frame loop that advances the globe's shared state. Each frame it records the frame
 * timestamp and steps a tag index on a wall-clock timer. While no gesture is active, it either
 * coasts on the remaining velocity or spins slowly while easing rotationX toward 0.26.
 * handleGlobeGesture writes isInteracting and the velocities during a drag, and this loop reads
 * them only once isInteracting is false, so inertia picks up where the drag left off.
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

/**
 * 协程动画循环。
 * 每帧执行标签切换、自动旋转（速率 -0.002f）、拖拽后惯性、仰角插值等逻辑。
 */
internal suspend fun CoroutineScope.animateGlobe(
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
    // The loop ends when the scope is cancelled, and withFrameNanos suspends until the next frame,
    // so onFrame runs at most once per frame.
    while (isActive) {
        withFrameNanos { nanos ->
            onFrame(
                frameTick, lastTagSwitchTime, currentTagIndex, isInteracting,
                velocityX, velocityY, rotationX, rotationYAngle,
                onRotationYChanged, internalRotationY, nanos
            )
        }
    }
}

private fun onFrame(
    frameTick: MutableLongState,
    lastTagSwitchTime: MutableLongState,
    currentTagIndex: MutableIntState,
    isInteracting: MutableState<Boolean>,
    velocityX: MutableFloatState,
    velocityY: MutableFloatState,
    rotationX: MutableFloatState,
    rotationYAngle: Float?,
    onRotationYChanged: (Float) -> Unit,
    internalRotationY: MutableFloatState,
    nanos: Long
) {
    frameTick.longValue = nanos

    // === 标签轮播切换 ===
    val now = System.currentTimeMillis()
    // 每 2s 切换标签
    if (now - lastTagSwitchTime.longValue > 2000L) {
        // The index is incremented with no wrap-around.
        currentTagIndex.intValue++
        lastTagSwitchTime.longValue = now
    }

    if (!isInteracting.value) {
        // Velocity falls by 5% per frame, so a start of 0.01 drops under the 0.0001 threshold
        // after about 90 frames, and only then does auto-rotation resume.
        if (abs(velocityX.floatValue) > 0.0001f || abs(velocityY.floatValue) > 0.0001f) {
            // === 惯性旋转：速度 × 0.95 衰减 ===
            rotationX.floatValue =
                (rotationX.floatValue + velocityX.floatValue).coerceIn(-1.4f, 1.4f)
            // velocityY drives the horizontal angle and velocityX drives the elevation, matching
            // how handleGlobeGesture fills them.
            applyRotationDelta(rotationYAngle, onRotationYChanged, internalRotationY, velocityY.floatValue)
            velocityX.floatValue *= 0.95f
            velocityY.floatValue *= 0.95f
        } else {
            // === 自动水平旋转：每帧 -0.002 ===
            applyRotationDelta(rotationYAngle, onRotationYChanged, internalRotationY, -0.002f)
            // === 平滑回正 ===
            if (abs(rotationX.floatValue - 0.26f) > 0.001f) {
                // Each frame closes 5% of the gap: from 1.0 the next value is 0.963. The else
                // branch snaps the value once it is within 0.001.
                rotationX.floatValue = (0.26f - rotationX.floatValue) * 0.05f + rotationX.floatValue
            } else {
                // 默认垂直仰角，约 15°
                rotationX.floatValue = 0.26f
            }
        }
    }
}
