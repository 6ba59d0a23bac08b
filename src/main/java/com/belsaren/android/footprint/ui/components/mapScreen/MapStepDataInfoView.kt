/*
 * Renders the map's bottom panel for one step-data point: its time, address, coordinates, speed,
 * altitude and accuracy, a scrolling timeline of the same day's points, and action buttons.
 * MapStepDataInfoView loads the address and the day's list in effects keyed on the model's fields
 * and keeps both in remembered state. It passes the list and the selected index to TimelinePicker,
 * whose taps write the index back and report the tapped point through onPointSelected. The
 * detail-address and sheet-visibility MutableState objects are handed whole to shareStepLocation
 * and MapStepDataInfoViewContent, so those helpers read and change the same state the panel shows.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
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
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.model.StepDataRealmModel
import dev.chrisbanes.haze.HazeState
import theme.AccentColor
import theme.ThemeConfig
import theme.currentThemeConfig
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Full-width text row on a transparent Surface. Because clickable comes before padding, the 12dp
 * vertical padding is part of the tap area.
 */
@Composable
fun MapAppOptionItem(title: String, theme: ThemeConfig, onClick: () -> Unit) {
    androidx.compose.material3.Surface(
        modifier = androidx.compose.ui.Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp),
        color = androidx.compose.ui.graphics.Color.Transparent
    ) {
        Text(text = title, color = theme.textColor)
    }
}

/**
 * Shows one point and reports user actions only through the callbacks: closing, showing the day
 * line, picking a timeline point and deleting never change the panel's own model. A null hazeState
 * gives a 94% opaque theme background instead of the blur.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MapStepDataInfoView(
    model: StepDataRealmModel,
    onClose: () -> Unit,
    onShowDayLine: (StepDataRealmModel) -> Unit,
    onPointSelected: (StepDataRealmModel) -> Unit,
    onDeletePoint: (StepDataRealmModel) -> Unit,
    hazeState: HazeState?,
    modifier: Modifier,
) {
    val context = LocalContext.current
    val theme = currentThemeConfig()
    val scope = rememberCoroutineScope()

    // 坐标对应的地址信息
    var address by remember { mutableStateOf("") }
    // The MutableState object itself is kept, not only the delegate, because shareStepLocation and
    // the map-app sheet receive it and read the address as it stands when they run.
    val detailAddressState = remember { mutableStateOf("") }
    var detailAddress by detailAddressState

    // 当天的轨迹点与当前选中位置
    var dayModelList by remember { mutableStateOf<List<StepDataRealmModel>>(emptyList()) }
    // Stays 0 until loadDayStepData returns a position for the current model.
    var selectedPosition by remember { mutableStateOf(0) }
    val showMapAppSheetState = remember { mutableStateOf(false) }
    var showMapAppSheet by showMapAppSheetState

    // Remembered once per composition, so the format follows the default locale at first
    // composition.
    val dateFormat = remember { SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault()) }
    val timeFormat = remember { SimpleDateFormat("HH:mm:ss", Locale.getDefault()) }

    // dataTime is treated as seconds and scaled to milliseconds for Date, e.g. 90 becomes 90000.
    // The text is recomputed only when dataTime changes.
    val startTime = remember(model.dataTime) {
        dateFormat.format(Date(model.dataTime * 1000))
    }

    // Re-runs only when the coordinates change. A key change cancels the running coroutine, so a
    // stale address load stops at its next suspension point.
    LaunchedEffect(model.latitude, model.longitude) {
        val (name, detail) = loadStepDataAddress(context, model)
        address = name
        detailAddress = detail
    }

    // Reloads the day's list when any of the three keys changes and replaces the selection with
    // the loader's position, so a new model from the caller resets the timeline.
    LaunchedEffect(model.dataTime, model.year, model.day) {
        val (dayList, position) = loadDayStepData(context, model)
        dayModelList = dayList
        selectedPosition = position
    }

    val configuration = androidx.compose.ui.platform.LocalConfiguration.current
    val isLandscape = configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
    // A smallest width of 600dp or more counts as a tablet, whatever the orientation.
    val isTablet = configuration.smallestScreenWidthDp >= 600

    // In landscape or on a tablet the panel is capped at 480dp wide; otherwise it fills the width.
    // Clipping comes before the blur or background so both keep the rounded top corners.
    val sheetMaxWidth = modifier
        .then(
            if (isLandscape || isTablet) Modifier.widthIn(max = 480.dp)
            else Modifier.fillMaxWidth()
        )
        .clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
        .then(
            if (hazeState != null) Modifier.mapBlurEffect(hazeState)
            else Modifier.background(theme.backgroundColor.copy(alpha = 0.94f))
        )
        .navigationBarsPadding()
        .padding(start = 16.dp, top = 32.dp, end = 16.dp, bottom = 72.dp)
        .clickable(
            interactionSource = remember { MutableInteractionSource() },
            indication = null,
            onClick = {} // 空 lambda：仅用于吞掉触摸事件，不执行任何操作
        )

    Column(
        modifier = sheetMaxWidth,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        //region 第1块：时间 + 地址 + 关闭按钮
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = startTime,
                color = theme.textColor.copy(alpha = 0.9f),
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = stringResource(R.string.btn_close),
                modifier = Modifier.clickable(onClick = onClose),
                color = AccentColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium
            )
        }
        Spacer(Modifier.height(4.dp))
        // A single space keeps the line's height while the address is still empty, so the layout
        // does not jump when it arrives.
        Text(
            text = if (address.isBlank()) " " else address,
            color = theme.textColor.copy(alpha = 0.7f),
            fontSize = 15.sp
        )
        Spacer(Modifier.height(4.dp))
        //endregion

        //region 第2块：坐标 + 查看当天轨迹
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Five decimals of latitude and longitude, formatted with the device locale's decimal
            // separator.
            val latFormatted = String.format(Locale.getDefault(), "坐标(%.5f,%.5f)", model.latitude, model.longitude)
            Text(
                text = latFormatted,
                color = theme.textColor.copy(alpha = 0.7f),
                fontSize = 13.sp
            )
            // Always passes the panel's model, not the point selected on the timeline.
            Text(
                text = "查看当天轨迹",
                modifier = Modifier.clickable(onClick = { onShowDayLine(model) }),
                color = AccentColor,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium
            )
        }
        //endregion

        //region 第3块：信息 + 地址
        Spacer(Modifier.height(10.dp))
        Box(
            modifier = Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(theme.textColor.copy(alpha = 0.06f)).padding(12.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // 主文本：速度、海拔、精度 + 地址
            Column(modifier = Modifier) {
                // 速度由 m/s 换算为 km/h（×3.6）；speed < 0 时显示 -1.00
                val speedKmh = if (model.speed >= 0) model.speed * 3.6 else -1.0
                // For example, a speed of 2.5 m/s shows as 9.00, and any negative speed shows as
                // -1.00.
                val speed = if (speedKmh >= 0) String.format(Locale.getDefault(), "%.2f", speedKmh) else "-1.00"
                val altitude = String.format(Locale.getDefault(), "%.2f", model.altitude)
                val hAccuracy = String.format(Locale.getDefault(), "%.2f", model.hAccuracy)
                // Each value has two decimals and uses the locale's separator.
                val infoText = "信息：(速度:$speed 海拔:$altitude 定位精度:$hAccuracy)"

                Text(
                    text = infoText,
                    color = theme.textColor.copy(alpha = 0.8f),
                    fontSize = 13.sp
                )
                Spacer(Modifier.height(6.dp))
                // Reads the same state that shareStepLocation and the sheet receive, so an update
                // made by either one shows here.
                Text(
                    text = "地址：" + if (detailAddress.isBlank()) " " else detailAddress,
                    color = theme.textColor.copy(alpha = 0.8f),
                    fontSize = 13.sp
                )
            }
        }
        //endregion

        //region 第4块：时间轴
        Spacer(Modifier.height(10.dp))
        Text(
            text = "时间轴：",
            color = theme.textColor.copy(alpha = 0.5f),
            fontSize = 11.sp
        )
        Spacer(Modifier.height(6.dp))
        // The index is stored locally before the callback, so the highlight moves at once even if
        // the caller does not pass a new model.
        TimelinePicker(
            timeline = dayModelList,
            selectedIndex = selectedPosition,
            onSelect = { index, item ->
                selectedPosition = index
                onPointSelected(item)
            },
            theme = theme
        )
        //endregion

        //region 第5块：底部按钮（留言 / 删除 / 打开地图）
        Spacer(Modifier.height(14.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The state object is passed, not its value, so the helper sees the detail address
            // loaded at tap time.
            Button(
                onClick = { shareStepLocation(context, model, detailAddressState) },
                modifier = Modifier
                    .weight(1f)
                    .height(42.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = theme.textColor.copy(alpha = 0.08f),
                    contentColor = theme.textColor.copy(alpha = 0.85f)
                ),
                shape = RoundedCornerShape(10.dp),
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 10.dp)
            ) {
                Text("留言", fontSize = 13.sp, fontWeight = FontWeight.Medium)
            }

            Button(
                onClick = { onDeletePoint(model) },
                modifier = Modifier
                    .weight(0.8f)
                    .height(42.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = theme.textColor.copy(alpha = 0.08f),
                    contentColor = theme.textColor.copy(alpha = 0.85f)
                ),
                shape = RoundedCornerShape(10.dp),
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 10.dp)
            ) {
                Text("删除", fontSize = 13.sp, fontWeight = FontWeight.Medium)
            }

            // Only opens the sheet; the app list and its actions live in
            // MapStepDataInfoViewContent.
            Button(
                onClick = { showMapAppSheet = true },
                modifier = Modifier
                    .weight(1.4f)
                    .height(42.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = AccentColor,
                    contentColor = androidx.compose.ui.graphics.Color.White
                ),
                shape = RoundedCornerShape(10.dp),
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 10.dp)
            ) {
                Text("打开", fontSize = 13.sp, fontWeight = FontWeight.Medium)
            }
        }
        //endregion
    }

    //region 地图App选择弹窗
    if (showMapAppSheet) {
        // Dismissing by swipe or scrim sets the shared flag back to false, which removes the sheet
        // from the composition.
        ModalBottomSheet(
            onDismissRequest = { showMapAppSheet = false },
            containerColor = theme.backgroundColor
        ) {
            // MapStepDataInfoViewContent returns a function, which is invoked here with the
            // sheet's content scope. Because it gets the visibility state, it can close the sheet
            // itself.
            MapStepDataInfoViewContent(
                themeConfig = theme,
                stepData = model,
                context = context,
                fullAddressState = detailAddressState,
                showMapAppSheetState = showMapAppSheetState
            )(this)
        }
    }
    //endregion
}

//region 显示时间轴选择器，点击时间点更新足迹
@Composable
fun TimelinePicker(
    timeline: List<StepDataRealmModel>,
    selectedIndex: Int,
    onSelect: (Int, StepDataRealmModel) -> Unit,
    theme: ThemeConfig,
    modifier: Modifier = Modifier
) {
    // Horizontal strip of the day's points, labelled HH:mm:ss. The selected index comes from the
    // caller and is not stored here. The strip scrolls to the selected point when it changes, and
    // each tap calls onSelect with the index and item.
    val listState = rememberLazyListState()
    val timeFormat = remember { SimpleDateFormat("HH:mm:ss", Locale.getDefault()) }
    val haptic = androidx.compose.ui.platform.LocalHapticFeedback.current
    val itemWidth = 76.dp

    // 选中项变化时自动居中
    LaunchedEffect(selectedIndex, timeline.size) {
        // Guards the initial state, where the list is empty and the index is 0, so nothing scrolls
        // until the list has loaded. The size key re-runs the scroll once the list arrives.
        if (selectedIndex in timeline.indices) {
            listState.animateScrollToItem(selectedIndex)
        }
    }

    // 时间轴：圆角背景容器 + 高亮选中
    BoxWithConstraints(
        modifier = modifier.fillMaxWidth().height(46.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(theme.textColor.copy(alpha = 0.08f)),
        contentAlignment = Alignment.Center
    ) {
        // 计算左右内边距，使选中项居中
        val edgePadding = ((maxWidth - itemWidth) / 2).coerceAtLeast(0.dp)
        // Side padding is half the width left after one 76dp slot, e.g. 360dp gives (360 − 76) / 2
        // = 142dp, so even the first and last labels can scroll toward the middle. A width under
        // 76dp clamps the padding to 0.
        LazyRow(
            state = listState,
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = edgePadding, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Items are keyed by position, not by point, so replacing the list reuses slots by
            // index.
            items(timeline.size, key = { it }) { index ->
                val model = timeline[index]
                val isSelected = index == selectedIndex
                // The label is cached per index, selection state and dataTime, so it is rebuilt
                // only when one of those changes.
                val timeLabel = remember(index, isSelected, model.dataTime) {
                    timeFormat.format(Date(model.dataTime * 1000))
                }
                Text(
                    text = timeLabel,
                    modifier = Modifier
                        .clickable {
                            // 触发震动反馈
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                            // The haptic pulse fires before the selection is reported, and the
                            // tapped index and point are passed through unchanged.
                            onSelect(index, model)
                        },
                    color = if (isSelected) AccentColor else theme.textColor.copy(alpha = 0.5f),
                    fontSize = if (isSelected) 14.sp else 11.sp,
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium
                )
            }
        }
    }
}
//endregion
