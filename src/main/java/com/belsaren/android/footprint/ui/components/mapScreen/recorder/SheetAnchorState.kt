/*
 * The caller owns all state passed in, and the getters only read it. settleToAnchor clears the
 * drag, publishes the new anchor at once and animates the height from the shown fraction. It
 * writes currentFraction only when the animation ends.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs

// 展开的记录面板（高度比例 0.3 / 0.5 / 0.8 三档）的状态读写与吸附

/** 当前显示的高度比例 */
internal fun getSheetHeight(currentFraction: MutableState<Float>): Float = currentFraction.value

/** 目标锚点（0.3、0.5 或 0.8） */
internal fun getAnchor(targetFraction: MutableState<Float>): Float = targetFraction.value

/** 累积的拖动像素（向上为负） */
internal fun getDragOffset(accumulatedDragPx: MutableState<Float>): Float = accumulatedDragPx.value

internal fun setSettling(dragging: MutableState<Boolean>, value: Boolean) {
    dragging.value = value
}

/**
 * 拖动结束后吸附到锚点：拖动超过阈值时切到下一档（向上展开、向下收起），否则吸附到最近的锚点，
 * 然后清零拖动偏移并把高度动画到目标。
 */
internal fun settleToAnchor(
    thresholdPx: Float,
    coroutineScope: CoroutineScope,
    targetFraction: MutableState<Float>,
    accumulatedDragPx: MutableState<Float>,
    currentFraction: MutableState<Float>,
    dragging: MutableState<Boolean>,
    heightAnimatable: Animatable<Float, AnimationVector1D>
) {
    val anchor = targetFraction.value
    val dragOffsetPx = accumulatedDragPx.value
    val nearest = when {
        // With thresholdPx 80, a -120 px drag takes anchor 0.3 to 0.5 and any other anchor to 0.8.
        // The exact float tests expect the anchor to hold one of these literals.
        dragOffsetPx < -thresholdPx -> if (anchor == 0.3f) 0.5f else 0.8f
        dragOffsetPx > thresholdPx -> if (anchor == 0.8f) 0.5f else 0.3f
        else -> listOf(0.3f, 0.5f, 0.8f).minBy { abs(it - currentFraction.value) }
    }
    accumulatedDragPx.value = 0f
    dragging.value = false
    targetFraction.value = nearest
    coroutineScope.launch {
        // Snapping first makes the animation start from the height on screen, not from the
        // Animatable's last value.
        heightAnimatable.snapTo(currentFraction.value)
        heightAnimatable.animateTo(nearest)
        currentFraction.value = nearest
    }
}
