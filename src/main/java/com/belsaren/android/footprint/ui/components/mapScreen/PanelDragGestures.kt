/*
 * Turns vertical drags on a map screen panel into a running offset and, when the drag ends,
 * decides whether the panel switches between EXPANDED and COLLAPSED. onVerticalDrag adds each
 * movement to dragOffsetY, clamped to the one direction that leaves the current state. onDragEnd
 * compares that offset with a 100 px threshold. If it is crossed, onDragEnd zeroes the offset,
 * sets shouldAnimate, switches panelState, snaps stateOffsetAnimatable to where the drag left the
 * panel and reports the new state. Drag updates and drag ends are ignored while isAnimating is
 * true, and a collapsed panel ignores gestures that start just above a line derived from
 * collapsedTargetOffsetPx.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * All state lives in MutableState holders owned by the caller, so the caller sees every offset and
 * state change. snapTo is a suspend call, which is why the end-of-drag switch runs in
 * coroutineScope rather than directly in the non-suspend onDragEnd callback.
 */
suspend fun PointerInputScope.detectPanelDrag(
    gestureStartY: MutableState<Float>,
    coroutineScope: CoroutineScope,
    isAnimating: MutableState<Boolean>,
    dragOffsetY: MutableState<Float>,
    panelState: MutableState<PanelState>,
    collapsedTargetOffsetPx: MutableState<Float>,
    stateOffsetAnimatable: Animatable<Float, AnimationVector1D>,
    panelStateChanged: (PanelState) -> Unit,
    shouldAnimate: MutableState<Boolean>
) {
    // detectVerticalDragGestures calls onDragStart once, then onVerticalDrag for each movement,
    // then one of onDragEnd or onDragCancel. dragOffsetY is zeroed on every exit path, so the next
    // gesture starts from 0.
    detectVerticalDragGestures(
        // 记录手势起始的 Y 坐标
        onDragStart = { offset -> gestureStartY.value = offset.y },
        onDragCancel = { dragOffsetY.value = 0f },
        onDragEnd = {
            if (isAnimating.value) {
                println("MapContentView onDragEnd - 动画进行中，忽略拖拽")
                // Any offset built up before the animation started is discarded rather than
                // applied.
                dragOffsetY.value = 0f
                return@detectVerticalDragGestures
            }

            println("MapContentView onDragEnd - panelState: ${panelState.value}, dragOffsetY: ${dragOffsetY.value}")

            // 特殊处理：如果是收缩状态且处于底部区域，不处理拖拽
            if (panelState.value == PanelState.COLLAPSED) {
                val screenHeight = size.height
                // The reference line is the input area's height minus collapsedTargetOffsetPx, in
                // pixels; for example, a height of 2000 and an offset of 600 give 1400.
                val collapsedPosition = screenHeight - collapsedTargetOffsetPx.value
                val deltaY =
                    gestureStartY.value.let { startY -> collapsedPosition - startY }
                // A start point strictly between 0 and 120 px above that line ends the gesture
                // with no state change. With the line at 1400, a start at y 1350 gives deltaY 50
                // and is dropped, while y 1200 gives 200 and goes on.
                val isInBottomArea = deltaY < 120f && deltaY > 0f
                if (isInBottomArea) {
                    dragOffsetY.value = 0f
                    return@detectVerticalDragGestures
                }
            }

            // 在协程中处理状态更新
            coroutineScope.launch {
                // panelState is read when the coroutine runs, not at the moment the gesture ended.
                when (panelState.value) {
                    PanelState.EXPANDED -> {
                        // 从展开状态开始，向下滑动收缩
                        // 向下滑动超过阈值时收缩
                        if (dragOffsetY.value > 100f) {
                            // 收缩：切换到收缩状态
                            println("MapContentView - 切换到收缩状态 (dragOffsetY: ${dragOffsetY.value} > 100)")

                            // 获取当前拖拽位置
                            val currentDragPosition = stateOffsetAnimatable.value
                            // This position is computed before dragOffsetY is cleared below,
                            // because it depends on that offset. With the animatable at 0 and a
                            // 140 px drag, the panel snaps to 140.
                            val nextDragPosition = currentDragPosition + dragOffsetY.value

                            // 重置拖拽偏移为0
                            dragOffsetY.value = 0f
                            // 启用动画
                            shouldAnimate.value = true
                            // 状态切换
                            panelState.value = PanelState.COLLAPSED
                            // 先设置到拖拽位置
                            stateOffsetAnimatable.snapTo(nextDragPosition)
                            // The callback receives the new state only after the snap has
                            // completed.
                            panelStateChanged(panelState.value)
                        } else {
                            // 保持展开状态：拖拽未超过阈值
                            println("MapContentView - 保持展开状态 (dragOffsetY: ${dragOffsetY.value} <= 100)")
                            dragOffsetY.value = 0f
                        }
                    }

                    // With collapsedTargetOffsetPx at 600 and dragOffsetY at -250, the panel snaps
                    // to 350, the point it was dragged to.
                    PanelState.COLLAPSED -> {
                        // 从收缩状态开始，向上滑动展开
                        // 向上滑动超过阈值时展开
                        if (dragOffsetY.value < -100f) {
                            // 展开：切换到展开状态
                            println("MapContentView - 切换到展开状态 (dragOffsetY: ${dragOffsetY.value} < -100)")
                            // 获取当前拖拽位置
                            val currentDragPosition =
                                collapsedTargetOffsetPx.value + dragOffsetY.value
                            println(
                                "MapContentView - currentActualPosition: $currentDragPosition, " +
                                        "collapsedTargetOffsetPx: ${collapsedTargetOffsetPx.value}, " +
                                        "dragOffsetY: ${dragOffsetY.value}"
                            )
                            // 重置拖拽偏移为0
                            dragOffsetY.value = 0f
                            // 启用动画
                            shouldAnimate.value = true
                            // 状态切换
                            panelState.value = PanelState.EXPANDED
                            // 先设置到拖拽位置
                            stateOffsetAnimatable.snapTo(currentDragPosition)
                            panelStateChanged(panelState.value)
                        } else {
                            // 保持收缩状态：拖拽未超过阈值
                            println("MapContentView - 保持收缩状态 (dragOffsetY: ${dragOffsetY.value} >= -100)")
                            // A short upward drag, such as -60, is dropped and the panel stays
                            // collapsed.
                            dragOffsetY.value = 0f
                        }
                    }
                }
            }
        },

        onVerticalDrag = { change, dragAmount ->
            if (isAnimating.value) return@detectVerticalDragGestures

            // 特殊处理：如果是收缩状态且处于底部区域，不处理拖拽
            if (panelState.value == PanelState.COLLAPSED) {
                val screenHeight = size.height
                val collapsedPosition = screenHeight - collapsedTargetOffsetPx.value
                val deltaY =
                    gestureStartY.value.let { startY -> collapsedPosition - startY }
                // Unlike onDragEnd, there is no lower bound here. Any start point less than 120 px
                // above the line, including points below it, leaves dragOffsetY untouched.
                val isInBottomArea = deltaY < 120f
                if (isInBottomArea) {
                    return@detectVerticalDragGestures
                }
            }

            when (panelState.value) {
                // Only downward offsets are kept. At 30, a move of -50 gives -20, which is clamped
                // to 0; once the offset is at 0, further upward moves are ignored.
                PanelState.EXPANDED -> {
                    // 从展开状态开始，向下滑动收缩
                    if (dragAmount > 0 || dragOffsetY.value > 0) { // 允许向上拖拽以回到0
                        // 增量更新dragOffsetY
                        val newDragOffset = dragOffsetY.value + dragAmount
                        // 限制上拉范围到0（不允许向上超出展开状态）
                        dragOffsetY.value =
                            if (newDragOffset < 0f) 0f else newDragOffset
                    }
                }

                PanelState.COLLAPSED -> {
                    // 从收缩状态开始，向上滑动展开
                    if (dragAmount < 0 || dragOffsetY.value < 0) { // 允许向下拖拽以回到0
                        // 增量更新dragOffsetY
                        val newDragOffset = dragOffsetY.value + dragAmount
                        // The offset stays between -collapsedTargetOffsetPx and 0. With 600, an
                        // offset of -550 plus a move of -100 is clamped to -600, and downward
                        // moves past 0 stop at 0.
                        dragOffsetY.value =
                            newDragOffset.coerceIn(
                                -collapsedTargetOffsetPx.value,
                                0f
                            )
                    }
                }
            }
        }
    )
}
