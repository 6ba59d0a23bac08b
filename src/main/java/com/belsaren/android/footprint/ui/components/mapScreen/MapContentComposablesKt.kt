/*
 * Builds the map screen's bottom area: a panel hint, an expandable day-info panel, a control bar,
 * a recorder sheet, a date picker popup and a stay summary. MapContentView owns the state. It
 * holds the selected date, the trips list, the day tracks and the daily summary numbers, and
 * reloads them on the IO dispatcher whenever the refresh, date or filter keys change. It passes
 * those values down to the child composables and sends user actions back up through its callbacks.
 * The trips state is also written from outside this file by MapEntryUpdater and
 * deleteStayPointName, and effects keyed on trips then recompute and report the stats.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import android.content.res.Configuration

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import theme.ThemeProvider
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.data.TripDataProvider
import com.belsaren.android.footprint.location.LocationDataRecorder
import com.belsaren.android.footprint.ui.components.mapScreen.recorder.RecorderPanel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.atStartOfDayIn
import com.belsaren.android.footprint.ui.components.mapScreen.recorder.RecorderSheet
import com.belsaren.android.footprint.model.StepDataRealmModel
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

import dev.chrisbanes.haze.HazeState

import theme.appColors
import theme.controlIconColor

/**
 * Square icon button with a 44dp touch area around a 40dp image. It dims while held and fires
 * onClick only after a completed release.
 */
@Composable
fun ControlButton(
    onClick: () -> Unit,
    iconRes: Int,
    contentDescription: String,
    modifier: Modifier,
) {
    // Drives only the tint. It goes true on press and back to false after either a release or a
    // cancelled gesture.
    var isPressed by remember { mutableStateOf(false) }
    val iconSize = 40.dp
    val touchTargetSize = 44.dp

    Box(
        modifier = modifier
            .size(touchTargetSize)
            .pointerInput(Unit) {
                // 按下时图标变暗，松开后才触发点击
                detectTapGestures(
                    onPress = {
                        isPressed = true
                        val released = tryAwaitRelease()
                        isPressed = false
                        if (released) {
                            // tryAwaitRelease returns false when the gesture is cancelled rather
                            // than lifted, so a cancelled press only undims the icon and never
                            // clicks.
                            onClick()
                        }
                    }
                )
            },
        contentAlignment = Alignment.Center
    ) {
        // The tint drops to half alpha while pressed and is full controlIconColor otherwise. The
        // trailing then(Modifier) adds nothing.
        Image(
            painter = painterResource(id = iconRes),
            contentDescription = contentDescription,
            modifier = Modifier
                .size(iconSize)
                .then(Modifier),
            colorFilter = ColorFilter.tint(
                if (isPressed) controlIconColor.copy(alpha = 0.5f) else controlIconColor
            ),
        )
    }
}

/**
 * Tappable arrow plus a small caption that points the user toward the other panel state. The tap
 * has no ripple because indication is null, and the state change itself is left to the caller's
 * onClick.
 */
@Composable
fun GestureHintView(
    mode: PanelState,
    onClick: () -> Unit,
    modifier: Modifier
) {
    val colors = appColors()
    Column(
        modifier = modifier.clickable(
            interactionSource = remember { MutableInteractionSource() },
            indication = null,
            onClick = onClick
        ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The when is used as a value, so it must cover every PanelState case, and a new case
        // needs its own arrow and string here.
        val (icon, label) = when (mode) {
            PanelState.COLLAPSED -> Pair(Icons.Filled.KeyboardArrowDown, stringResource(R.string.gesture_hint_swipe_down))
            PanelState.EXPANDED -> Pair(Icons.Filled.KeyboardArrowUp, stringResource(R.string.gesture_hint_swipe_up))
        }

        // The caption text doubles as the icon's content description, and both are drawn at 30%
        // alpha of secondaryText.
        Icon(
            imageVector = icon,
            contentDescription = label,
            modifier = Modifier.size(26.dp),
            tint = colors.secondaryText.copy(alpha = 0.3f)
        )

        Text(
            text = label,
            style = TextStyle(
                color = colors.secondaryText.copy(alpha = 0.3f),
                fontSize = 8.sp
            )
        )
    }
}

/**
 * Bottom bar with rounded top corners. A 12dp strip holding the centered handle calls
 * onCenterClick. Below it, a barHeight box holds TimePickerView in the middle and a ControlButton
 * on each side. Despite their names, onLeftChange and leftDesc feed the central TimePickerView
 * (its callback and selected index), while onLeftClick and leftIcon drive the start-side button.
 */
@Composable
fun IntegratedBottomControlBar(
    onLeftChange: (Int) -> Unit,          // ⭐ 左滑块
    onLeftClick: () -> Unit,              // ⭐ 左侧按钮
    onRightClick: () -> Unit,
    leftIcon: Int,                        // ⭐ 左按钮图标
    rightIcon: Int,
    leftDesc: Int,          // 传给滑块的当前值
    onCenterClick: () -> Unit,
    modifier: Modifier,
    barHeight: Dp,
    blurState: HazeState?
) {
    val colors = appColors()
    val bgMain = colors.barBackground
    // copy(alpha = 1f) makes an opaque version of barBackground. When barBackground is already
    // opaque, the vertical gradient is a flat fill.
    val bgMainFaded = colors.barBackground.copy(alpha = 1f)

    // A non-null HazeState swaps the gradient for mapBlurEffect. The rounded shape then comes only
    // from the clip applied below.
    val backgroundModifier = if (blurState != null) {
        Modifier.mapBlurEffect(blurState)
    } else {
        Modifier.background(
            brush = Brush.verticalGradient(
                colors = listOf(bgMainFaded, bgMain)
            ),
            shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)
        )
    }

    // The shadow is applied before the clip, so it is drawn outside the 16dp top corners. The clip
    // then keeps the background and all children inside those corners.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .shadow(
                elevation = 4.dp,
                shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
                spotColor = colors.shadow.copy(alpha = 0.5f)
            )
            .clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
            .then(backgroundModifier)
    ) {
        // 中央横杠区域：点击触发 onCenterClick
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(12.dp)
                .offset(y = 8.dp)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onCenterClick
                ),
            contentAlignment = Alignment.Center
        ) {
            // 横杠（居中）
            Box(
                modifier = Modifier
                    .width(24.dp)
                    .height(4.dp)
                    .clip(RoundedCornerShape(2.dp)) // 圆角矩形
                    .background(colors.accent)
            )
        }

        // 内容行，高度固定为 barHeight
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(barHeight)
        ) {

            // ---------- 中间滑块 ----------
            TimePickerView(
                selectedIndex = leftDesc,
                onItemSelected = onLeftChange,
                modifier = Modifier
                    .align(Alignment.Center)
                    .offset(x = 4.dp)
                    .offset(y = (-12).dp)
                    .width(160.dp),
            )

            // ---------- 左侧按钮 ----------
            ControlButton(
                iconRes = leftIcon,
                contentDescription = stringResource(R.string.desc_left_button),
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 16.dp)
                    .offset(y = (-12).dp),
                onClick = onLeftClick
            )

            // ---------- 右侧按钮 ----------
            ControlButton(
                iconRes = rightIcon,
                contentDescription = stringResource(R.string.desc_right_button),
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = 16.dp)
                    .offset(y = (-12).dp),
                onClick = onRightClick
            )
        }
    }
}

/**
 * Expanded panel content: an hourly chart above the DateLabel stats row. A tap anywhere calls
 * onDateClick without a ripple, while each stat's own clickable takes taps on that stat and
 * reports its index through onItemClick.
 */
@Composable
fun MapContentTodayInfoView(
    hourlyPropertiesFlat: FloatArray,
    hourlyLowsFlat: FloatArray,

    todayDistance: Double,     // 总距离
    minAltitude: Int,          // 最低海拔
    todayElevation: Double,    // 累计爬升
    lastUpdateTime: LocalDate, // 最近更新日期

    /** true 表示实时数据，不显示日期 */
    isRealtime: Boolean,
    onItemClick: (Int) -> Unit,
    onDateClick: () -> Unit,

    modifier: Modifier
) {
    // Remembered so the same interaction source survives recomposition of the clickable column.
    val interactionSource = remember { MutableInteractionSource() }
    Column(
        modifier = modifier
            .clickable(interactionSource = interactionSource, indication = null, onClick = onDateClick)
            .padding(top = 12.dp, bottom = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Both flat arrays are passed through unchanged, and the selected date is given to the
        // chart as its key.
        HourlyChartView(
            distanceData = hourlyPropertiesFlat,
            altitudeData = hourlyLowsFlat,
            modifier = Modifier
                .fillMaxWidth()
                .height(80.dp)
                .padding(horizontal = 12.dp),
            key = lastUpdateTime
        )

        Spacer(modifier = Modifier.height(12.dp))

        // For realtime data the date is null and DateLabel leaves it out. Otherwise the year is
        // zero-padded to four digits and the month and day to two.
        DateLabel(
            totalDistance = todayDistance,
            minAltitude = minAltitude,
            totalElevation = todayElevation,
            date = if (isRealtime) null
            else {
                // 格式化成 YYYY-MM-DD
                "%04d-%02d-%02d".format(
                    lastUpdateTime.year,
                    lastUpdateTime.monthNumber,
                    lastUpdateTime.dayOfMonth
                )
            },
            onClick = onItemClick,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
        )
    }
}

/**
 * 地图页内容：底部控制栏、今日信息、记录面板以及日期与停留点弹窗
 */
@Composable
fun MapContentView(
    /** 是否启用分屏模式 */
    isSplitScreen: Boolean,
    /** 面板初始是否展开 */
    isPanelExpanded: Boolean,
    /** 面板状态变化回调 */
    panelStateChanged: (Boolean) -> Unit,
    /** 位置记录器 */
    locationDataRecorder: LocationDataRecorder,
    /** 滑块选择回调 */
    onFilterSelected: (Int) -> Unit,
    /** 左侧按钮点击回调 */
    onLeftButtonClick: () -> Unit,
    /** 右侧按钮点击回调 */
    onRightButtonClick: () -> Unit,
    leftButtonIcon: Int,
    rightButtonIcon: Int,
    refreshKey: Int,
    dataVersion: Int,
    selectedFilter: Int,
    /** 模糊效果状态 */
    hazeState: HazeState?,
    onRecorderVisibilityChanged: (Boolean) -> Unit,
    onTripsLoaded: (List<TripEntry>) -> Unit,
    onDayTracksLoaded: (List<Any>) -> Unit,
    openRecorderTrigger: Int,
    closeRecorderTrigger: Int,
    initialTab: Int,
    onStatsChanged: (List<TripEntry>, Double, Double, Double, Double) -> Unit,
    /** 选中日期的时间戳，<= 0 表示今天 */
    selectedTimestamp: Long,
    onDateSelected: (Long) -> Unit,
    onStayEdit: (TripEntry.Stay, String?) -> Unit,
    onStayDeleted: (TripEntry.Stay) -> Unit,
    onStayMerged: (TripEntry.Stay) -> Unit,
    staySummaryContent: (@Composable (List<TripEntry>, LocalDate, Double, Double, () -> Unit) -> Unit)?,
    /** 修饰符 */
    modifier: Modifier,
    /** 点中时间轴上的一段移动（地图上高亮该段轨迹） */
    onMoveSelected: (TripEntry.Move) -> Unit = {}
) {
    // Top-level map bottom UI. It keeps panel and dialog visibility locally, loads trips and day
    // data for the chosen date, and forwards stats, trips, tracks and date changes to the caller.
    // A selectedTimestamp of zero or less means today.
    val colors = appColors()

    // Seeded once from isPanelExpanded. The remember has no key, so later changes to that
    // parameter do not move the panel. Only the hint tap and the wide-layout effect change it.
    var panelState by remember {
        mutableStateOf(if (isPanelExpanded) PanelState.EXPANDED else PanelState.COLLAPSED)
    }
    var dragOffset by remember { mutableStateOf(0f) }
    val coroutineScope = rememberCoroutineScope()
    var panelOffset by remember { mutableStateOf(0f) }
    val panelAnimation = remember { Animatable(0f) }
    var isDragging by remember { mutableStateOf(false) }
    var swipeProgress by remember { mutableStateOf(0f) }

    // 横屏或平板（最小宽度 >= 600dp）使用较矮的控制栏
    val configuration = LocalConfiguration.current
    // Smallest width of 600dp or more counts as a tablet. Landscape or tablet gives an 80dp bar,
    // and anything else gives 110dp.
    val isTablet = configuration.smallestScreenWidthDp >= 600
    val isWideLayout = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE || isTablet
    val collapsedBarHeight = (if (isWideLayout) 80 else 110).dp
    val collapsedBarHeightPx = with(LocalDensity.current) { collapsedBarHeight.toPx() }

    // Runs each time isWideLayout changes. Becoming wide forces the panel collapsed and reports
    // false. Going back to narrow does not re-expand it.
    LaunchedEffect(isWideLayout) {
        if (isWideLayout) {
            panelState = PanelState.COLLAPSED
            panelStateChanged(false)
        }
    }

    val density = LocalDensity.current

    // Twenty-four zeros stand in until the daily summary effect replaces them.
    var hourlyProperties by remember { mutableStateOf(FloatArray(24) { 0f }) }
    var hourlyLows by remember { mutableStateOf(FloatArray(24) { 0f }) }
    var todayDistance by remember { mutableStateOf(0.0) }
    var minAltitude by remember { mutableStateOf(0) }
    var maxAltitude by remember { mutableStateOf(0.0) }
    var todayElevation by remember { mutableStateOf(0.0) }
    var tripDistance by remember { mutableStateOf(0.0) }
    var tripDuration by remember { mutableStateOf(0.0) }

    val context = LocalContext.current
    // Fetched once while this composable stays in the composition, because remember has no key.
    val tripDataProvider = remember { TripDataProvider.getInstance(context) }
    var showRecorder by remember { mutableStateOf(false) }
    // The MutableState object is kept, not just its value, so MapEntryUpdater and
    // deleteStayPointName can replace the trips list directly. The trips delegate below reads and
    // writes that same state.
    val tripsState = remember { mutableStateOf<List<TripEntry>>(emptyList()) }
    var trips by tripsState
    var dayTracks by remember { mutableStateOf<List<Any>>(emptyList()) }

    val timeZone = TimeZone.currentSystemDefault()
    // Keyed only on selectedTimestamp. The current date is re-read when the timestamp changes, but
    // not when the clock passes midnight.
    val today = remember(selectedTimestamp) {
        Clock.System.now().toLocalDateTime(timeZone).date
    }
    // A timestamp of zero or less maps to today. A positive epoch-millisecond value is converted
    // to a local date in the system time zone.
    val selectedDate = remember(selectedTimestamp, today) {
        if (selectedTimestamp <= 0L) {
            today
        } else {
            Instant.fromEpochMilliseconds(selectedTimestamp).toLocalDateTime(timeZone).date
        }
    }
    // Compares dates rather than timestamps, so a positive timestamp that falls on today also
    // counts as today.
    val isToday = selectedDate == today

    var showDatePicker by remember { mutableStateOf(false) }
    var anchorRect by remember { mutableStateOf(Rect.Zero) }
    var showStaySummary by remember { mutableStateOf(false) }

    // Reports recorder visibility to the caller only outside split screen. In split screen,
    // opening or closing the recorder is not reported.
    LaunchedEffect(showRecorder, isSplitScreen) {
        if (!isSplitScreen) {
            onRecorderVisibilityChanged(showRecorder)
        }
    }

    // The triggers act as counters. Zero is the initial no-op, and each new positive value opens
    // the recorder. Repeating the same value does not rerun the effect.
    LaunchedEffect(openRecorderTrigger) {
        if (openRecorderTrigger > 0) {
            showRecorder = true
        }
    }

    // Same counter rule as the open trigger, but it closes the recorder.
    LaunchedEffect(closeRecorderTrigger) {
        if (closeRecorderTrigger > 0) {
            showRecorder = false
        }
    }

    // Sums only Move entries. For example, moves of 1200 m/600 s and 800 m/300 s give a
    // tripDistance of 2000.0 and a tripDuration of 900.0 seconds.
    LaunchedEffect(trips) {
        val moves = trips.filterIsInstance<TripEntry.Move>()
        tripDistance = moves.sumOf { it.distanceM }
        tripDuration = moves.sumOf { it.durationSec.toDouble() }
    }

    // Reruns whenever the trips or any of the four totals change. A new trips list can therefore
    // report once and then again after tripDistance and tripDuration are recomputed.
    LaunchedEffect(trips, todayDistance, todayElevation, tripDistance, tripDuration) {
        onStatsChanged(trips, todayDistance, todayElevation, tripDistance, tripDuration)
    }

    // Fires for every new trips list, including the initial empty list.
    LaunchedEffect(trips) {
        onTripsLoaded(trips)
    }

    // Also keyed on trips, so dayTracks is sent again whenever trips change even if the tracks did
    // not.
    LaunchedEffect(trips, dayTracks) {
        onDayTracksLoaded(dayTracks)
    }

    // 日期、筛选或刷新标记变化时重新加载轨迹
    LaunchedEffect(isSplitScreen, refreshKey, dataVersion, selectedTimestamp, selectedFilter) {
        // Runs on IO. If any key changes mid-load, LaunchedEffect cancels this coroutine, so a
        // stale result is not written to trips.
        val loaded = withContext(Dispatchers.IO) {
            tripDataProvider.loadTrips(context, selectedDate, timeZone)
        }
        // For today loadTrips reads the recorder's own daily points, so trips not yet saved to
        // Realm are already included.
        trips = loaded
    }

    // 同样的条件下重新计算当天的小时数据与汇总
    LaunchedEffect(isSplitScreen, refreshKey, dataVersion, selectedTimestamp, selectedFilter) {
        // These keys match the trip-loading effect, so both reload together. The selected date's
        // day tracks are loaded here, and the summary is built from them.
        val tracks = withContext(Dispatchers.IO) {
            // Tracks are loaded first because loadDailySummary takes them as input. They are
            // published to dayTracks before the summary finishes.
            tripDataProvider.loadDayTracks(selectedDate, timeZone)
        }
        dayTracks = tracks
        val summary = withContext(Dispatchers.IO) {
            tripDataProvider.loadDailySummary(selectedDate, tracks, isToday)
        }
        // These six values are written together only after both IO calls finish. Until then the
        // panel keeps showing the previous date's numbers.
        hourlyProperties = summary.hourlyProperties
        hourlyLows = summary.hourlyLows
        todayDistance = summary.distance
        minAltitude = summary.minAltitude
        maxAltitude = summary.maxAltitude
        todayElevation = summary.elevation
    }

    var isTabMenuOpen by remember { mutableStateOf(false) }
    var selectedTab by remember { mutableStateOf(initialTab) }

    // The bottom column stacks the hint, the optional info panel and the control bar. A
    // caller-supplied stay summary is drawn in the same box after the column.
    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
        ) {
            // A tap flips between COLLAPSED and EXPANDED and reports true only when expanding.
            GestureHintView(
                mode = panelState,
                onClick = {
                    val expand = panelState == PanelState.COLLAPSED
                    panelState = if (expand) PanelState.EXPANDED else PanelState.COLLAPSED
                    panelStateChanged(expand)
                },
                modifier = Modifier.fillMaxWidth(),
            )

            // The info panel exists only while expanded. Its onGloballyPositioned, which records
            // the date-picker anchor, therefore runs only then.
            if (panelState == PanelState.EXPANDED) {
                MapContentTodayInfoView(
                    hourlyPropertiesFlat = hourlyProperties,
                    hourlyLowsFlat = hourlyLows,
                    todayDistance = todayDistance,
                    minAltitude = minAltitude,
                    todayElevation = todayElevation,
                    lastUpdateTime = selectedDate,
                    isRealtime = isToday,
                    onItemClick = { index ->
                        selectedTab = index
                        showStaySummary = true
                    },
                    onDateClick = {
                        showDatePicker = true
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(colors.barBackground)
                        .onGloballyPositioned { anchorRect = it.boundsInRoot() }
                )
            }

            // The center handle toggles the recorder sheet. selectedFilter is passed as the
            // slider's current index, and the slider's changes go straight to onFilterSelected.
            IntegratedBottomControlBar(
                onLeftChange = onFilterSelected,
                onLeftClick = onLeftButtonClick,
                onRightClick = onRightButtonClick,
                leftIcon = leftButtonIcon,
                rightIcon = rightButtonIcon,
                leftDesc = selectedFilter,
                onCenterClick = {
                    showRecorder = !showRecorder
                },
                modifier = Modifier,
                barHeight = collapsedBarHeight,
                blurState = hazeState
            )
        }

        // Custom content wins when provided. Its last argument is the close action that hides the
        // summary.
        if (staySummaryContent != null && showStaySummary) {
            staySummaryContent(trips, selectedDate, todayDistance, todayElevation) {
                showStaySummary = false
            }
        }
    }

    // The recorder sheet sits in its own full-size box, aligned to the bottom, only while
    // showRecorder is true.
    Box(modifier = modifier.fillMaxSize()) {
        if (showRecorder) {
            // selectedDateEpochSec is the selected date's local midnight in seconds. The previous
            // and next day callbacks step that midnight by 86,400,000 ms and hand the result to
            // onDateSelected, which feeds back in as selectedTimestamp.
            RecorderSheet(
                trips = trips,
                onClose = { showRecorder = false },
                todayDistance = todayDistance,
                todayElevation = todayElevation,
                tripDistance = tripDistance,
                tripDuration = tripDuration,
                selectedDateEpochSec = selectedDate.atStartOfDayIn(timeZone).epochSeconds,
                isToday = isToday,
                hazeState = hazeState ?: HazeState(),
                onDateClick = { rect: Rect ->
                    anchorRect = rect
                    showDatePicker = true
                },
                onPrevDay = { onDateSelected(selectedDate.atStartOfDayIn(timeZone).toEpochMilliseconds() - 24L * 60 * 60 * 1000) },
                onNextDay = {
                    if (!isToday) {
                        // Stepping forward is allowed only when the selected date is not today, so
                        // the user cannot move past today.
                        onDateSelected(selectedDate.atStartOfDayIn(timeZone).toEpochMilliseconds() + 24L * 60 * 60 * 1000)
                    }
                },
                // Rename and transport-mode updates replace the whole trips list and are saved to
                // Realm; the stats and load effects keyed on trips rerun afterwards.
                onStayRename = { stay: StayPoint, title: String ->
                    MapEntryUpdater(coroutineScope, tripsState, context, 1).invoke(stay, title)
                },
                onStayReset = { stay: StayPoint -> deleteStayPointName(context, stay, tripsState) },
                onStayFocus = { stay: StayPoint -> onStayMerged(TripEntry.Stay(stay)) },
                onOverrideTransportMode = { move: TripEntry.Move, mode: TransportMode ->
                    MapEntryUpdater(coroutineScope, tripsState, context, 0).invoke(move, mode)
                },
                onMoveClick = onMoveSelected,
                modifier = Modifier.align(Alignment.BottomCenter)
            )
        }
    }

    // Positional arguments: visibility, current date, anchor rectangle, selection handler, dismiss
    // handler and haze state. The anchor comes from the info panel's bounds or from the rectangle
    // passed by the recorder sheet.
    DatePickerPopup(
        showDatePicker,
        selectedDate,
        anchorRect,
        { timestamp: Long ->
            showDatePicker = false
            // The popup is closed first. The chosen timestamp then returns as selectedTimestamp
            // and reruns both loading effects.
            onDateSelected(timestamp)
        },
        { showDatePicker = false },
        hazeState
    )

    // Built-in summary, used only when no staySummaryContent is supplied.
    if (staySummaryContent == null && showStaySummary) {
        // The safe cast returns null for non-Stay entries, so mapNotNull keeps only the stay
        // points.
        val stays = trips.mapNotNull { (it as? TripEntry.Stay)?.point }
        StaySummaryOverlay(
            dayTracks,
            stays,
            todayDistance,
            maxAltitude,
            todayElevation,
            minAltitude,
            selectedDate,
            { showStaySummary = false },
            hazeState,
            null
        )
    }
}

/**
 * 今日面板的汇总行：距离、最低海拔与累计爬升（点击第 index 项打开停留汇总），
 * 非实时数据时在末尾显示日期。
 */
@Composable
internal fun DateLabel(
    totalDistance: Double,
    minAltitude: Int,
    totalElevation: Double,
    date: String?,
    onClick: (Int) -> Unit,
    modifier: Modifier
) {
    // Three clickable stats that report indices 0, 1 and 2, plus an optional trailing date.
    val theme = ThemeProvider.current
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // At 1000 or more the distance is divided by 1000 and shown with two decimals, so 1534.0
        // becomes "1.53". Below that it is truncated, so 999.7 becomes "999". The format uses the
        // default locale, so the decimal separator can differ.
        StatItem(
            value = if (totalDistance >= 1000) "%.2f".format(totalDistance / 1000) else totalDistance.toInt().toString(),
            unit = getDistanceUnit(totalDistance),
            label = stringResource(R.string.stats_label_distance),
            modifier = Modifier.clickable { onClick(0) }
        )
        StatItem(
            value = minAltitude.toString(),
            unit = stringResource(R.string.unit_meter),
            label = stringResource(R.string.stats_label_min_altitude),
            modifier = Modifier.clickable { onClick(1) }
        )
        // The elevation gain is truncated by toInt rather than rounded.
        StatItem(
            value = totalElevation.toInt().toString(),
            unit = stringResource(R.string.unit_meter),
            label = stringResource(R.string.stats_label_elevation_gain),
            modifier = Modifier.clickable { onClick(2) }
        )
        if (date != null) {
            Text(text = date, color = theme.secondaryTextColor, fontSize = 11.sp)
        }
    }
}

/**
 * 当天汇总：以轨迹分享卡片（TrajectoryShareCardDialog）显示当天的轨迹、停留点与统计，可分享。
 * 时长取当天首末两点的时间差。
 */
@Composable
internal fun StaySummaryOverlay(
    dayTracks: List<Any>,
    stays: List<StayPoint>,
    totalDistance: Double,
    maxAltitude: Double,
    totalElevation: Double,
    minAltitude: Int,
    date: LocalDate,
    onDismiss: () -> Unit,
    hazeState: HazeState?,
    modifier: Modifier?
) {
    // Keeps only StepDataRealmModel entries and sorts them by dataTime. The result is recomputed
    // only when a different dayTracks list arrives.
    val points = remember(dayTracks) { dayTracks.filterIsInstance<StepDataRealmModel>().sortedBy { it.dataTime } }
    // The first-to-last span is divided by 3600.0, so a span of 5400 gives 1.5. Fewer than two
    // points gives 0.0.
    val durationHours = if (points.size >= 2) (points.last().dataTime - points.first().dataTime) / 3600.0 else 0.0
    // The haze state is passed as mapState, and a null modifier falls back to the plain Modifier.
    TrajectoryShareCardDialog(
        points = points,
        labels = stays,
        distance = totalDistance,
        maxAltitude = maxAltitude,
        durationHours = durationHours,
        trackPointCount = points.size,
        date = date,
        onDismiss = onDismiss,
        mapState = hazeState,
        modifier = modifier ?: Modifier
    )
}
