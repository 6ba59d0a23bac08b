/*
 * Hands each pointer gesture on the globe's input scope to handleGlobeGesture, passing the shared
 * rotation and velocity state straight through. One call to handleGlobeGesture covers one
 * press-to-release sequence.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * 拖拽手势检测入口。
 * 使用 awaitEachGesture 循环等待每一次完整的拖拽手势。
 *
 * @param enableVerticalRotation true 时允许垂直拖拽旋转
 */
internal suspend fun PointerInputScope.detectGlobeGestures(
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
    // An early return from handleGlobeGesture for a touch off the globe still ends that gesture,
    // and the next press is awaited.
    awaitEachGesture {
        handleGlobeGesture(
            enableVerticalRotation, onGlobeTap, isInteracting,
            velocityX, velocityY, rotationYAngle, onRotationYChanged,
            internalRotationY, rotationX
        )
    }
}
