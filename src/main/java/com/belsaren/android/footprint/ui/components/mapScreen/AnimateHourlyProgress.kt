/*
 * Resets the shared progress state to 0, then animates it to 1 over 1500 ms with EaseInOut,
 * writing each frame's value into the state so anything that reads it follows the animation.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.animation.core.EaseInOut
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState

/**
 * 处理图表动画效果
 * - 1500ms持续时间，EaseInOut缓动函数
 * - 从0.0动画到1.0，用于控制曲线的渐变显示
 */
internal suspend fun animateHourlyProgress(
    animationProgress: MutableState<Float>
) {
    val fromValue = 0f
    val toValue = 1f
    // The reset comes first so that a restart begins from an empty chart and not from the last
    // value.
    animationProgress.value = fromValue

    animate(
        initialValue = fromValue,
        targetValue = toValue,
        animationSpec = tween(
            durationMillis = 1500,
            easing = EaseInOut
        ),
        block = { value, velocity -> updateAnimationProgress(animationProgress, value, velocity) }
    )
}

private fun updateAnimationProgress(state: MutableState<Float>, value: Float, velocity: Float) {
    state.value = value
}
