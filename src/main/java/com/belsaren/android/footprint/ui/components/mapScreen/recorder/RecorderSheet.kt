/*
 * Builds the expanded recorder panel as a column with a header for date navigation above the day's
 * trip list. It works out the stay count and stay hours from the entries and converts the trip
 * duration from seconds to hours. Every user action is passed straight to the caller's callbacks.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.dp
import com.belsaren.android.footprint.ui.components.mapScreen.StayPoint
import com.belsaren.android.footprint.ui.components.mapScreen.TransportMode
import com.belsaren.android.footprint.ui.components.mapScreen.TripEntry
import dev.chrisbanes.haze.HazeState
import theme.ThemeProvider

/**
 * 展开的记录面板（当天时间轴）：顶部日期切换，停留时长条，下面按时间列出停留与移动。
 * 停留可以改名（存为用户自定义地点）、恢复地理编码名称、在地图上定位；移动可以修改交通方式。
 */
@Composable
internal fun RecorderSheet(
    trips: List<TripEntry>,
    onClose: () -> Unit,
    todayDistance: Double,
    todayElevation: Double,
    tripDistance: Double,
    tripDuration: Double,
    selectedDateEpochSec: Long,
    isToday: Boolean,
    hazeState: HazeState,
    onDateClick: (Rect) -> Unit,
    onPrevDay: () -> Unit,
    onNextDay: () -> Unit,
    onStayRename: (StayPoint, String) -> Unit,
    onStayReset: suspend (StayPoint) -> Unit,
    onStayFocus: (StayPoint) -> Unit,
    onOverrideTransportMode: (TripEntry.Move, TransportMode) -> Unit,
    onMoveClick: (TripEntry.Move) -> Unit,
    modifier: Modifier
) {
    val themeConfig = ThemeProvider.current
    // Keyed on trips, so the stays are filtered again only when the trip list changes.
    val stays = remember(trips) { trips.filterIsInstance<TripEntry.Stay>() }
    // Each stay adds leaveSec minus enterSec. For example, stays of 1800 s and 5400 s give 7200 /
    // 3600.0 = 2.0 hours.
    val stayHours = remember(stays) { stays.sumOf { it.point.leaveSec - it.point.enterSec } / 3600.0 }
    // fillMaxHeight(0.6f) limits the panel to 60% of the available height. The clip comes before
    // the background, so the surface color takes the shape with only the top corners rounded.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .fillMaxHeight(0.6f)
            .clip(RoundedCornerShape(topStart = 22.dp, topEnd = 22.dp))
            .background(themeConfig.surface)
    ) {
        // The close, previous-day, next-day and date callbacks go to the header unchanged, and
        // onDateClick receives a Rect from the header.
        RecorderHeaderContent(
            hazeState = hazeState,
            themeConfig = themeConfig,
            selectedDateEpochSec = selectedDateEpochSec,
            onCloseClick = onClose,
            onPrevDayClick = onPrevDay,
            onDateClick = onDateClick,
            isToday = isToday,
            onNextDayClick = onNextDay
        )
        // Total hours add travel time and stay time: a tripDuration of 5400 s plus 2.0 stay hours
        // gives 1.5 + 2.0 = 3.5 hours.
        tripList(
            entries = trips,
            isToday = isToday,
            themeConfig = themeConfig,
            staysCount = stays.size,
            // The bar shows distance (given in metres), travel hours and stay hours.
            totalDistance = tripDistance,
            totalHours = (tripDuration / 3600.0) + stayHours,
            totalMoveHours = tripDuration / 3600.0,
            totalStayHours = stayHours,
            dayStartSec = selectedDateEpochSec,
            initialProgress = 0f,
            onStayClick = onStayFocus,
            onStayRename = onStayRename,
            onStayReset = onStayReset,
            onOverrideTransportMode = onOverrideTransportMode,
            onMoveClick = onMoveClick,
            hazeState = hazeState
        )
    }
}
