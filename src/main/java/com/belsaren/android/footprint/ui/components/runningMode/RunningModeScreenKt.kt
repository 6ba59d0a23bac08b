/*
 * Builds the running-mode start screen from small composables: a bottom row with record, start and
 * settings buttons, a label-value-unit stat item, a history card, and a horizontal card pager with
 * indicator dots. RunningModeStartView keeps the history list and a loading flag as remembered
 * state. It refills them from a LaunchedEffect that restarts whenever visibility or refreshKey
 * changes, then fades RunningModeStartViewContent in and out around that state.
 * HorizontalCardPager keeps the pager's current page and the outside selectedRecord in step
 * through two effects, one for each direction.
 */
package com.belsaren.android.footprint.ui.components.runningMode

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.model.RunningDataRealmModel
import theme.ThemeColors
import theme.ThemeProvider
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 底部操作按钮行
 *
 * 功能：左侧记录按钮、中间圆形开始按钮、右侧设置按钮
 *
 * @param onRecordClick 记录按钮点击回调
 * @param onStartClick 开始按钮点击回调
 * @param onSettingsClick 设置按钮点击回调
 */
@Composable
fun BottomButtonsRow(
    onRecordClick: () -> Unit,
    onStartClick: () -> Unit,
    onSettingsClick: () -> Unit
) {
    // The theme is read once here and supplies the side buttons' colors: a 3% alpha tint of
    // primaryText as their background and full primaryText for their content.
    val theme = ThemeProvider.current()

    // SpaceEvenly spreads the three children over the width left after 24dp of padding on each
    // side, so the start circle stays between the two side buttons.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 记录按钮（水平图标+文字）
        ActionButtonWithIconHorizontal(
            iconRes = R.drawable.ic_run,
            text = stringResource(R.string.running_record),
            onClick = onRecordClick,
            backgroundColor = theme.primaryText.copy(alpha = 0.03f),
            contentColor = theme.primaryText
        )

        // 中间开始按钮（圆形，更大）
        val startInteractionSource = remember { MutableInteractionSource() }
        // A 72dp circle. clip comes before background so the accent fill is drawn round.
        // indication = null gives no ripple or other visual feedback when the circle is pressed.
        Box(
            modifier = Modifier
                .size(72.dp)
                .clip(CircleShape)
                .background(ThemeColors.accent)
                .clickable(
                    interactionSource = startInteractionSource,
                    indication = null,
                    onClick = onStartClick
                ),
            contentAlignment = Alignment.Center
        ) {
            // Unlike the side buttons, this label is a fixed string rather than a string resource,
            // so it is not localized.
            Text(
                text = "Start",
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // 右侧设置按钮（水平图标+文字）
        ActionButtonWithIconHorizontal(
            iconRes = R.drawable.ic_settings,
            text = stringResource(R.string.running_setting_btn),
            onClick = onSettingsClick,
            backgroundColor = theme.primaryText.copy(alpha = 0.03f),
            contentColor = theme.primaryText
        )
    }
}

/**
 * 水平排列图标+文字的按钮（记录按钮、设置按钮）
 */
@Composable
fun ActionButtonWithIconHorizontal(
    iconRes: Int,
    text: String,
    onClick: () -> Unit,
    backgroundColor: Color,
    contentColor: Color
) {
    // Remembered so the same interaction source survives recomposition. With indication = null it
    // only tracks presses and draws nothing.
    val interactionSource = remember { MutableInteractionSource() }
    // Modifier order matters here. clip then background gives the rounded pill. clickable sits
    // before padding, so taps anywhere in the 20dp by 12dp padded area count as clicks.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(24.dp))
            .background(backgroundColor)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            )
            .padding(horizontal = 20.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The button text doubles as the icon's content description, and contentColor tints both
        // the icon and the text.
        Icon(
            painter = painterResource(id = iconRes),
            contentDescription = text,
            modifier = Modifier.size(18.dp),
            tint = contentColor
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = text,
            color = contentColor,
            fontSize = 14.sp
        )
    }
}

// 退出按钮 ExitRunningButton(text, onClick, modifier): one copy, in RunningActiveViewKt.kt

/**
 * 统计项（标签 + 数值和单位）
 *
 * @param label 标签文本
 * @param value 数值文本
 * @param unit 单位文本
 * @param valueColor 数值颜色
 * @param labelColor 标签颜色
 */
@Composable
fun StatItemAligned(
    label: String,
    value: String,
    unit: String,
    valueColor: Color,
    labelColor: Color,
    modifier: Modifier = Modifier
) {
    // The label sits above the value row, and the label is drawn at half the alpha of labelColor.
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.Start, // 左对齐，让标签和数值左对齐
        verticalArrangement = Arrangement.Top   // 垂直方向顶部对齐，从顶部开始排列
    ) {
        // 标签 - 左对齐
        Text(
            text = label,
            color = labelColor.copy(alpha = 0.5f),
            fontSize = 11.sp
        )
        
        // 数值和单位 - 底部对齐
        Row(
            verticalAlignment = Alignment.Bottom
        ) {
            // Bottom alignment in the row puts this 18sp value and the smaller 11sp unit on a
            // shared bottom edge.
            Text(
                text = value,
                color = valueColor,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            // The 2dp bottom padding lifts the unit slightly off that edge, and the 2dp start
            // padding separates it from the value.
            Text(
                text = unit,
                modifier = Modifier.padding(start = 2.dp, bottom = 2.dp),
                color = valueColor.copy(alpha = 0.7f),
                fontSize = 11.sp
            )
        }
    }
}

/**
 * 跑步模式开始界面
 *
 * 动画效果：
 *    - 使用 AnimatedVisibility 控制整个界面的进出动画
 *    - 使用淡入淡出（fadeIn/fadeOut）效果
 *
 * @param visible 显示状态，控制是否渲染该组件
 * @param onExitRequest 退出请求回调
 * @param onStartRunning 开始跑步回调
 * @param onRecordClick 历史记录按钮点击回调
 * @param onSettingsClick 设置按钮点击回调
 * @param selectedRecord 当前选中的记录
 * @param refreshKey 刷新标记，用于强制刷新最新跑步数据
 */
@Composable
fun RunningModeStartView(
    visible: Boolean,
    onExitRequest: () -> Unit,
    onStartRunning: () -> Unit,
    onRecordClick: () -> Unit,
    onSettingsClick: () -> Unit,
    onSessionSelected: ((startTime: Long, endTime: Long) -> Unit)?,
    selectedRecord: RunningDataRealmModel?,
    refreshKey: Int,
    modifier: Modifier = Modifier
) {
    val coroutineScope = rememberCoroutineScope()
    val theme = ThemeProvider.current()

    // 加载跑步历史记录
    val historyRecords = remember { mutableStateOf(emptyList<RunningDataRealmModel>()) }
    // Starts true and is handed, together with historyRecords, to the load effect, which is the
    // only writer shown for either state.
    val isLoading = remember { mutableStateOf(true) }

    // 监听refreshKey和visible变化，加载最新的跑步历史数据
    androidx.compose.runtime.LaunchedEffect(visible, refreshKey) {
        // The effect is keyed only on visible and refreshKey, so a change in selectedRecord or
        // onSessionSelected alone does not relaunch it. Each run uses the values from the
        // composition in which the keys last changed, and a key change cancels the running load
        // before starting a new one.
        RunningModeStartLoadEffect(visible, selectedRecord, onSessionSelected, isLoading, historyRecords)
    }

    // The load effect sits outside AnimatedVisibility, so it also runs while the view is hidden.
    // The content leaves composition only after the fade-out has finished.
    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        // The state holder itself is passed rather than its value, so the content reads it
        // directly and recomposes when the load effect replaces the list.
        RunningModeStartViewContent(
            modifier = modifier,
            onExitRequest = onExitRequest,
            themeConfig = theme,
            scrollToSession = selectedRecord,
            onSessionSelected = onSessionSelected,
            onRecordClick = onRecordClick,
            onStartRunning = onStartRunning,
            onSettingsClick = onSettingsClick,
            runningSessions = historyRecords,
        )
    }
}

/**
 * 跑步历史卡片（完整展示）
 *
 * @param record 跑步记录数据
 * @param modifier 自定义修饰符
 */
@Composable
fun RunningHistoryCardFull(
    record: RunningDataRealmModel,
    modifier: Modifier = Modifier
) {
    val theme = ThemeProvider.current()
    // Remembered so one formatter is reused across recompositions. HH:mm formats as a 24-hour
    // clock in the default locale.
    val dateFormat = remember { SimpleDateFormat("HH:mm", Locale.getDefault()) }

    // 格式化时间
    val startDate = Date(record.startTime * 1000L)
    // Like startDate, endTime is treated as seconds and multiplied by 1000 because Date takes
    // milliseconds.
    val endDate = Date(record.endTime * 1000L)
    // Whole minutes from integer division. For example, start 1800 and end 3725 give 1925 / 60 =
    // 32. A zero or negative span gives 0.
    val duration = if (record.endTime > record.startTime) (record.endTime - record.startTime) / 60 else 0L
    // Scaled down by 1000 and passed on as distanceKm. For example, 5000 becomes 5.
    val distance = record.distance / 1000
    // Kilometres per hour: distance divided by duration in hours. For example, 5 km over 30
    // minutes gives 5 / 0.5 = 10. Runs shorter than a minute have a duration of 0, which yields
    // 0.0 and avoids a division by zero.
    val speed = if (duration > 0) distance / (duration / 60.0) else 0.0

    // copy(alpha = 1f) makes the card background fully opaque whatever alpha the theme's
    // cardBackground has.
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = theme.cardBackground.copy(alpha = 1f))
    ) {
        RunningHistoryCardContent(
            themeConfig = theme,
            timeFormat = dateFormat,
            startDate = startDate,
            endDate = endDate,
            duration = duration,
            avgSpeed = speed,
            session = record,
            distanceKm = distance
        )
    }
}

/**
 * 水平分页可滑动的卡片选择器
 *
 * 左右滑动切换不同的跑步记录卡片，使用HorizontalPager实现分页效果。
 * 用户滑动时自动切换选中的卡片，多于一张时显示分页指示点。
 *
 * @param list 跑步记录列表
 * @param selectedRecord 当前选中的记录
 * @param onPageSelected 选中记录变化时的回调
 * @param modifier 自定义修饰符
 */
@Composable
fun HorizontalCardPager(
    list: List<RunningDataRealmModel>,
    selectedRecord: RunningDataRealmModel?,
    onPageSelected: (RunningDataRealmModel) -> Unit,
    modifier: Modifier = Modifier
) {
    // An empty list renders nothing, neither pager nor dots. The return comes before
    // rememberPagerState, so the pager state is created only once the list has items.
    if (list.isEmpty()) return

    // 创建 PagerState
    val pagerState = androidx.compose.foundation.pager.rememberPagerState(
        pageCount = { list.size }
    )

    // 获取屏幕宽度
    val configuration = androidx.compose.ui.platform.LocalConfiguration.current
    // cardWidth is derived from this width minus 32dp, which matches the 16dp content padding on
    // each side. On a 360dp screen each card is 328dp wide and one card fills the visible area.
    val screenWidthDp = configuration.screenWidthDp.dp

    // PageIndicator top padding
    val indicatorTopPadding = 12.dp

    // 卡片宽度：屏幕宽度减去 32dp
    val cardWidth = screenWidthDp - 32.dp

    // 监听滑动事件，更新selectedRecord
    androidx.compose.runtime.LaunchedEffect(pagerState.currentPage) {
        // This effect restarts each time currentPage changes and receives the list, the pager
        // state and the callback. It is the pager-to-caller half of the sync.
        HorizontalCardPagerEffect(list, pagerState, onPageSelected)
    }

    // 监听外部selectedRecord变化，同步到pagerState
    androidx.compose.runtime.LaunchedEffect(selectedRecord) {
        // This effect restarts when the caller passes a different selectedRecord and works on the
        // same pager state. It is the caller-to-pager half of the sync.
        HorizontalCardPagerScrollEffect(selectedRecord, list, pagerState)
    }

    // HorizontalPager 组件
    HorizontalPager(
        state = pagerState,
        modifier = modifier.height(140.dp),
        contentPadding = PaddingValues(horizontal = 16.dp),
        pageSize = PageSize.Fixed(cardWidth),
        userScrollEnabled = true,
        reverseLayout = false,
        pageSpacing = 12.dp,
        beyondViewportPageCount = 0,
        verticalAlignment = Alignment.Top,
        flingBehavior = PagerDefaults.flingBehavior(state = pagerState),
        // A pager key must fit in a Bundle: the session's start time (its primary key), not the Realm object
        key = { index -> list[index].dataTime }
    ) { page ->
        HorizontalCardPagerItem(
            sessions = list,
            index = page
        )
    }

    // PageIndicator 分页指示点
    if (list.size > 1) {
        // Dots appear only when there are at least two records, 12dp below the pager.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = indicatorTopPadding),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            // One dot per record. The dot at currentPage is 8dp in full accent color and the
            // others are 6dp at 30% alpha, and they recompose as the page changes.
            list.forEachIndexed { index, _ ->
                Box(
                    modifier = Modifier
                        .padding(horizontal = 3.dp)
                        .size(if (index == pagerState.currentPage) 8.dp else 6.dp)
                        .clip(CircleShape)
                        .background(
                            if (index == pagerState.currentPage) ThemeColors.accent
                            else ThemeColors.accent.copy(alpha = 0.3f)
                        )
                )
            }
        }
    }
}
