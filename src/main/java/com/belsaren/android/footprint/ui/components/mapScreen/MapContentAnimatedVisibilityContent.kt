/*
 * Draws the map screen's bottom panel and lets the user drag it between an expanded position
 * (offset 0) and a collapsed position (offset collapsedTargetOffsetPx). The panel's vertical
 * position is the sum of two values: a live finger offset in dragOffsetY and an animated offset in
 * stateOffsetAnimatable. Drag callbacks change only the finger offset. On release, that offset is
 * folded into the animatable, which then springs or snaps to the chosen position while panelState
 * and panelStateChanged record the result. All the MutableState parameters belong to the caller
 * and are read and written here, so both sides see the same values. The content is a control bar
 * shown only when collapsed, a spacer, and a gradient-backed stack of the recorder panel, the
 * daily info view and a gesture hint whose tap collapses the panel.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.belsaren.android.footprint.model.StepDataRealmModel
import com.belsaren.android.footprint.ui.components.mapScreen.recorder.RecorderPanel
import dev.chrisbanes.haze.HazeState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate
import theme.AppTheme
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Stateless about the panel: every position, mode and timing flag comes in as caller-owned
 * MutableState, and the data states are read each recomposition to feed the child views.
 */
@Composable
internal fun AnimatedVisibilityScope.MapContentAnimatedVisibilityContent(
    stateOffsetAnimatable: Animatable<Float, AnimationVector1D>,
    coroutineScope: CoroutineScope,
    panelStateChanged: (PanelState) -> Unit,
    recorderExpanded: MutableState<Boolean>,
    dragOffsetY: MutableState<Float>,
    panelState: MutableState<PanelState>,
    gestureStartY: MutableState<Float>,
    isAnimating: MutableState<Boolean>,
    collapsedTargetOffsetPx: MutableState<Float>,
    shouldAnimate: MutableState<Boolean>,
    onFilterSelected: (Int) -> Unit,
    onLeftButtonClick: () -> Unit,
    onRightButtonClick: () -> Unit,
    leftIconResId: Int,
    rightIconResId: Int,
    currentFilter: Int,
    controlBarHeight: Float,
    hazeState: HazeState,
    themeConfig: AppTheme.ThemeConfig,
    selectedDateEpochSec: Long,
    isTodaySelected: Boolean,
    selectedLocalDate: LocalDate,
    onShowTrajectoryShare: ((List<StepDataRealmModel>, Double, Double, Double, Int, LocalDate, List<StayPoint>) -> Unit)?,
    tripEntries: MutableState<List<TripEntry>>,
    totalDistance: MutableState<Double>,
    totalHours: MutableState<Double>,
    hourlyDistance: MutableState<FloatArray>,
    hourlyAltitude: MutableState<FloatArray>,
    totalPoints: MutableState<Int>,
    maxAltitude: MutableState<Double>,
    datePickerRect: MutableState<Rect>,
    showDatePicker: MutableState<Boolean>,
    dailyRawPoints: MutableState<List<StepDataRealmModel>>,
    showTrajectoryShareDialog: MutableState<Boolean>,
) {
    // When recorderExpanded is true the whole panel is drawn at alpha 0 but stays laid out with
    // its drag handler attached.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .graphicsLayer { alpha = if (recorderExpanded.value) 0f else 1f }
            .offset {
                // Reading both states inside the offset lambda re-places the panel during layout
                // without recomposing it; for example, a drag of 37.6 and a state offset of 200
                // place the panel at y = 238.
                val finalOffset = (dragOffsetY.value + stateOffsetAnimatable.value).roundToInt()
                
                // 添加调试信息
                println("MapContentView offset - panelState: ${panelState.value}, dragOffsetY: ${dragOffsetY.value}, stateOffset: ${stateOffsetAnimatable.value}, finalOffset: $finalOffset")
                
                // Only the vertical axis moves; x stays 0.
                IntOffset(0, finalOffset)
            }
            .pointerInput(Unit) {
                // Because pointerInput is keyed on Unit, the handler is installed once. It keeps
                // working because it reads the captured MutableState objects afresh on every
                // event.
                detectDragGestures(
                    onDragStart = { offset ->
                        gestureStartY.value = offset.y
                        // 如果正在动画中，停止动画
                        if (isAnimating.value) {
                            // snapTo on the current value cancels any running animateTo, so the
                            // panel freezes where the finger caught it; this runs only while
                            // isAnimating is set.
                            coroutineScope.launch {
                                // Snapping to the value it already has leaves the position
                                // unchanged; the only effect is stopping the spring.
                                stateOffsetAnimatable.snapTo(stateOffsetAnimatable.value)
                            }
                        }
                    },
                    onDragCancel = { dragOffsetY.value = 0f },
                    onDrag = { change, dragAmount ->
                        change.consume()
                        // 在头部紧凑模式时允许下拉（正值），在详细模式时允许上拉下拉（双向）
                        val isCompactMode = collapsedTargetOffsetPx.value > 0f && isAnimating.value
                        if (isCompactMode) {
                            // 紧凑模式下只允许向下拖动（正值）
                            if (dragAmount.y > 0) {
                                // Compact mode exists only while isAnimating is true, which
                                // onDragEnd sets for downward releases and clears 200 ms later. In
                                // this mode upward deltas are dropped and downward ones count at
                                // half rate, so a 40 px finger move shifts the panel 20 px.
                                dragOffsetY.value += dragAmount.y * 0.5f
                            }
                        }
                        else {
                            // 详细模式下允许双向拖动，但限制范围
                            val newDragOffset = dragOffsetY.value + dragAmount.y * 0.5f
                            // This cap limits the drag part alone, not the total offset.
                            val maxDragDistance = 500f  // 限制最大拖拽距离
                            // The lower bound is applied to the total offset (drag plus state), so
                            // the panel cannot be dragged above collapsedTargetOffsetPx.
                            val minDragDistance = collapsedTargetOffsetPx.value  // 限制最小拖拽距离（到紧凑模式位置）
                            
                            // Example with collapsed = 300 and state = 300: the drag is clamped to
                            // [0, 500]. coerceIn throws if collapsedTargetOffsetPx minus the state
                            // offset exceeds 500.
                            dragOffsetY.value = newDragOffset.coerceIn(minDragDistance - stateOffsetAnimatable.value, maxDragDistance)
                            
                            // 如果拖拽距离小于20px，设置shouldAnimate为false
                            shouldAnimate.value = abs(dragOffsetY.value + stateOffsetAnimatable.value) >= 20f
                        }
                    },
                    onDragEnd = {
                        val actualDragDistance = dragOffsetY.value + stateOffsetAnimatable.value
                        
                        // 如果拖拽距离小于20px，不处理状态变化
                        if (abs(actualDragDistance) < 20f) {
                            // A release within 20 px of the resting position keeps the current
                            // state: only the finger offset is cleared and the animatable is not
                            // touched.
                            dragOffsetY.value = 0f
                            // Returning here skips the state change, so isAnimating and the
                            // delayed reset below are left as they were.
                            return@detectDragGestures
                        }
                        
                        // 根据拖拽方向决定动画状态
                        val isDraggingDown = actualDragDistance > 0
                        isAnimating.value = isDraggingDown
                        
                        // 触发偏移动画 - EXPANDED 和 COLLAPSED 两种状态
                        coroutineScope.launch {
                            // Fold the drag into the state offset so the spring starts from where
                            // the panel was released.
                            stateOffsetAnimatable.snapTo(actualDragDistance)
                            // Clearing the drag right after snapping the animatable to the total
                            // keeps their sum, and so the on-screen position, unchanged.
                            dragOffsetY.value = 0f
                            // Branches are checked in order. With collapsed = 300, a release at
                            // 250 is below 280 and expands. A release at 290 moving down
                            // collapses. A release at -290 moving up falls through to the last
                            // branch and also expands.
                            when {
                                // 拖拽距离未达到收起位置 -> 展开
                                abs(actualDragDistance) < collapsedTargetOffsetPx.value - 20f -> {
                                    // Here the callback fires before panelState is updated, the
                                    // reverse of the other two branches.
                                    panelStateChanged(PanelState.EXPANDED)
                                    panelState.value = PanelState.EXPANDED
                                    
                                    // 触发向上动画
                                    if (shouldAnimate.value) {
                                        // A child launch lets the spring run alongside the 200 ms
                                        // reset below instead of delaying it.
                                        launch {
                                            stateOffsetAnimatable.animateTo(
                                                targetValue = 0f,
                                                animationSpec = spring(
                                                    dampingRatio = Spring.DampingRatioNoBouncy,
                                                    stiffness = Spring.StiffnessMedium
                                                )
                                            )
                                        }
                                    }
                                    else {
                                        // shouldAnimate is false only when the last detailed-mode
                                        // drag ended within 20 px, so this case jumps straight to
                                        // position.
                                        stateOffsetAnimatable.snapTo(0f)
                                    }
                                }
                                
                                // Reached only when the release is at least 20 px below
                                // collapsedTargetOffsetPx and moving downward.
                                isDraggingDown -> {
                                    // Setting panelState first lets the control bar appear in the
                                    // same recomposition that the callback may trigger.
                                    panelState.value = PanelState.COLLAPSED
                                    panelStateChanged(PanelState.COLLAPSED)
                                    
                                    // 触发向下动画到收起位置
                                    if (shouldAnimate.value) {
                                        launch {
                                            stateOffsetAnimatable.animateTo(
                                                targetValue = collapsedTargetOffsetPx.value,
                                                animationSpec = spring(
                                                    dampingRatio = Spring.DampingRatioNoBouncy,
                                                    stiffness = Spring.StiffnessMedium
                                                )
                                            )
                                        }
                                    }
                                    else {
                                        // Jumps straight to the collapsed offset, with no spring.
                                        stateOffsetAnimatable.snapTo(collapsedTargetOffsetPx.value)
                                    }
                                }
                                
                                else -> {
                                    // 触发动画
                                    if (shouldAnimate.value) {
                                        // Large upward releases land here and return to the
                                        // expanded offset 0, just as the first branch does.
                                        launch {
                                            stateOffsetAnimatable.animateTo(
                                                targetValue = 0f,
                                                animationSpec = spring(
                                                    dampingRatio = Spring.DampingRatioNoBouncy,
                                                    stiffness = Spring.StiffnessMedium
                                                )
                                            )
                                        }
                                    }
                                    else {
                                        stateOffsetAnimatable.snapTo(0f)
                                    }
                                    // The state is updated after the animation is launched, so the
                                    // panel starts moving before observers are notified.
                                    panelState.value = PanelState.EXPANDED
                                    panelStateChanged(PanelState.EXPANDED)
                                }
                            }
                            
                            // 延迟重置状态
                            delay(200)
                            // Ends the compact-mode window. The spring may still be running at
                            // this point, because this reset does not wait for it.
                            isAnimating.value = false
                            // A second clear that catches any finger offset added during the 200
                            // ms window.
                            dragOffsetY.value = 0f  // 重置拖拽偏移
                        }
                    },
                )
            },
        contentAlignment = Alignment.TopStart,
    ) {
        // Top-to-bottom order: the optional control bar, a flexible spacer, then the bottom
        // content group.
        Column(
            modifier = Modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The control bar is composed only in the collapsed state, so in the expanded state it
            // takes no space.
            if (panelState.value == PanelState.COLLAPSED) {
                // 仅在收起状态显示控制条
                // alpha 映射：位于收起偏移处 -> 1；上拉到收起偏移的 1/3 处 -> 0
                val controlBarAlpha = if (collapsedTargetOffsetPx.value > 0f) {
                    // Total offset of the panel, the same sum used to place it.
                    val deltaToCompact = (dragOffsetY.value + stateOffsetAnimatable.value)
                    // The bar is fully hidden once the panel rises to a third of the collapsed
                    // offset.
                    val fadeEndOffset = collapsedTargetOffsetPx.value / 3f
                    // Fade distance. With collapsed = 300: fadeEnd is 100 and travel is 200, so a
                    // total of 300 gives alpha 1, 200 gives 0.5, and 100 or less gives 0.
                    val handleTravel = collapsedTargetOffsetPx.value - fadeEndOffset
                    (1f - (collapsedTargetOffsetPx.value - deltaToCompact) / handleTravel).coerceIn(0f, 1f)
                } else 1f
                // Logs on every recomposition of the collapsed state.
                println("MapContentView - dragOffsetY: ${dragOffsetY.value}, stateOffset: ${stateOffsetAnimatable.value}, actualPos: ${dragOffsetY.value + stateOffsetAnimatable.value}, alpha: $controlBarAlpha")
                // Tapping the handle marks the panel EXPANDED and notifies the caller, but does
                // not move stateOffsetAnimatable itself.
                integratedBottomControlBar(
                    onFilterSelected = onFilterSelected,
                    onLeftButtonClick = onLeftButtonClick,
                    onRightButtonClick = onRightButtonClick,
                    leftIconResId = leftIconResId,
                    rightIconResId = rightIconResId,
                    currentFilter = currentFilter,
                    handleOffset = {
                        shouldAnimate.value = true
                        panelState.value = PanelState.EXPANDED
                        panelStateChanged(panelState.value)
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .alpha(controlBarAlpha),
                    height = controlBarHeight,
                    hazeState = hazeState
                )
            }
            
            // 使用Spacer填充中间空间，将内容推到底部
            androidx.compose.foundation.layout.Spacer(
                modifier = Modifier.weight(1f)
            )
            
            // Wraps the bottom group so the gradient can match its measured size.
            Box(
                modifier = Modifier
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                // 渐变背景：顶部透明、底部接近不透明的主题色
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .background(
                            Brush.verticalGradient(
                                listOf(
                                    Color.Transparent,
                                    themeConfig.backgroundColor.copy(alpha = 0.9f),
                                    themeConfig.backgroundColor.copy(alpha = 0.9f),
                                    themeConfig.backgroundColor.copy(alpha = 0.99f),
                                )
                            )
                        )
                )
                // Stacks the recorder, the daily info view and the gesture hint in that order.
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // StayPoints
                    RecorderPanel(
                        trips = tripEntries.value,
                        isExpanded = recorderExpanded.value,
                        toggleExpanded = remember { { recorderExpanded.value = !recorderExpanded.value } },
                        totalDistance = totalDistance.value,
                        totalHours = totalHours.value,
                        selectedDateEpochSec = selectedDateEpochSec,
                        isTodaySelected = isTodaySelected,
                        hazeState = hazeState,
                        modifier = Modifier
                            .padding(start = 16.dp, bottom = 8.dp),
                    )
                    
                    // TodayInfoView
                    mapContentTodayInfoView(
                        chartValues = hourlyDistance.value,
                        altitudeValues = hourlyAltitude.value,
                        totalDistance = totalDistance.value,
                        totalPoints = totalPoints.value,
                        maxAltitude = maxAltitude.value,
                        selectedDate = selectedLocalDate,
                        isToday = isTodaySelected,
                        onDateClick = remember {
                            { rect: Rect ->
                                datePickerRect.value = rect
                                // The anchor rectangle is stored before the picker flag is raised,
                                // so it is already set when the picker shows.
                                showDatePicker.value = true
                            }
                        },
                        onTrajectoryShare = {
                            val allStopPoints = tripEntries.value.mapNotNull { (it as? TripEntry.Stay)?.point }
                            val cb = onShowTrajectoryShare
                            if (cb != null) {
                                // Passes the stay points taken from the trips together with the
                                // day's totals. Argument order follows the callback type: raw
                                // points, distance, max altitude, hours, point count, date, stops.
                                // Copying the callback into a local val makes the null check
                                // smart-cast.
                                cb(
                                    dailyRawPoints.value,
                                    totalDistance.value,
                                    maxAltitude.value,
                                    totalHours.value,
                                    totalPoints.value,
                                    selectedLocalDate,
                                    allStopPoints
                                )
                            } else {
                                // With no share callback supplied, this falls back to showing the
                                // in-screen share dialog.
                                showTrajectoryShareDialog.value = true
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth(),
                    )
                    
                    // gestureHint
                    gestureHintView(
                        contnetMode = panelState.value,
                        onClick = {
                            shouldAnimate.value = true
                            panelState.value = PanelState.COLLAPSED
                            dragOffsetY.value = 0f
                            panelStateChanged(panelState.value)
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = 24.dp)
                    )
                }
            }
        }
    }
}
