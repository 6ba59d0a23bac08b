/*
 * Builds the running mode start screen as a full-screen layer, with an exit button near the
 * top-right and a panel pinned to the bottom. The panel paints a gradient from transparent to the
 * theme background. It absorbs vertical drags and taps without a ripple, so they stop at the
 * panel. Inside it, a header and a horizontal pager of history cards appear when sessions exist,
 * followed by the bottom button row. Every action is forwarded to the caller's callbacks.
 */
package com.belsaren.android.footprint.ui.components.runningMode

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.model.RunningDataRealmModel
import theme.ThemeConfig

/**
 * As an extension on AnimatedVisibilityScope, this can only be called inside an animated
 * visibility block. Sessions arrive as State, so reading value here recomposes the panel when the
 * list changes.
 */
@Composable
fun AnimatedVisibilityScope.RunningModeStartViewContent(
    modifier: Modifier,
    onExitRequest: () -> Unit,
    themeConfig: ThemeConfig,
    scrollToSession: RunningDataRealmModel?,
    onSessionSelected: ((startTime: Long, endTime: Long) -> Unit)?,
    onRecordClick: () -> Unit,
    onStartRunning: () -> Unit,
    onSettingsClick: () -> Unit,
    runningSessions: State<List<RunningDataRealmModel>>
) {
    // The Box stacks its children, so the exit button (180dp down from the top) and the bottom
    // panel overlap, each placed by its own align.
    Box(modifier = modifier.fillMaxSize()) {
        // 退出运动模式按钮（右上角）
        ExitRunningButton(
            text = stringResource(id = R.string.running_mode_exit),
            modifier = Modifier.align(Alignment.TopEnd).padding(top = 180.dp),
            onClick = onExitRequest
        )

        // 底部内容区域
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
        ) {
            // 渐变背景容器
            val interactionSource = remember { MutableInteractionSource() }

            // Modifier order matters here: the gesture handlers and the background come before the
            // padding, so the 32dp fade at the top is both drawn and able to catch touches.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    // 1. 拦截垂直拖动手势
                    .pointerInput(Unit) {
                        // Drags are consumed and ignored, which keeps vertical swipes on the panel
                        // from reaching what lies behind it.
                        detectVerticalDragGestures(
                            onVerticalDrag = { _, _ -> /* 忽略拖拽 */ }
                        )
                    }
                    // 2. 拦截点击事件
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null, // 不显示点击波纹
                        onClick = {}
                    )
                    .background(
                        brush = Brush.verticalGradient(
                            colors = listOf(
                                Color.Transparent,
                                themeConfig.backgroundColor.copy(alpha = 0.9f),
                                themeConfig.backgroundColor.copy(alpha = 1.0f)
                            )
                        )
                    )
                    .padding(top = 32.dp) // 为渐变留出空间
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // 历史卡片部分
                    if (runningSessions.value.isNotEmpty()) {
                        // The header and pager appear only when at least one session exists;
                        // otherwise the panel shows just the spacing and buttons.
                        Text(
                            text = stringResource(R.string.running_recent_records),
                            color = themeConfig.accentColor.copy(alpha = 0.6f),
                            fontSize = 14.sp,
                            modifier = Modifier.padding(start = 16.dp, bottom = 8.dp)
                        )

                        // selectedRecord passes the scroll target through. onPageSelected narrows
                        // the chosen session to its start and end times and reports nothing when
                        // onSessionSelected is null.
                        HorizontalCardPager(
                            list = runningSessions.value,
                            selectedRecord = scrollToSession,
                            onPageSelected = { session ->
                                onSessionSelected?.invoke(session.startTime, session.endTime)
                            },
                            modifier = Modifier.fillMaxWidth()
                        )
                    }

                    // This 24dp gap stays even when the cards are hidden.
                    Spacer(modifier = Modifier.height(24.dp))

                    // 底部按钮
                    BottomButtonsRow(
                        onRecordClick = onRecordClick,
                        onStartClick = onStartRunning,
                        onSettingsClick = onSettingsClick
                    )

                    // The bottom 40dp keeps the buttons away from the lower edge of the screen.
                    Spacer(modifier = Modifier.height(40.dp))
                }
            }
        }
    }
}
