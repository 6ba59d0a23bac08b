/*
 * Renders one row of a year-scoped date picker list, where each item is a (month, day) pair
 * combined with the year held in selectedYearState. Composing a row launches loadDayCount, which
 * writes into the shared dayCounts map keyed by (month, day). The row reads that map to show a
 * point count and an intensity bar, so it recomposes once the count arrives. A click goes through
 * dateClick, which builds a LocalDate from the current year and calls onDateSelected before
 * onDismiss. Because dayCounts keys carry no year, a value loaded for one year stays visible after
 * the year changes until the reload overwrites it.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.clipRounded
import com.belsaren.android.footprint.location.LocationDataRecorder
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn

/**
 * 用于 LazyListScope.items() 的条目内容 Lambda：显示单个日期行。
 */
class DatePickerItemContent(
    private val items: List<Pair<Int, Int>>,
    private val initialDate: LocalDate,
    private val today: LocalDate,
    private val realmManager: RealmModelManager,
    private val locationDataRecorder: LocationDataRecorder,
    private val dayCounts: SnapshotStateMap<Pair<Int, Int>, Int>,
    private val tz: TimeZone,
    private val onDateSelected: (LocalDate) -> Unit,
    private val onDismiss: () -> Unit,
    private val selectedYearState: MutableIntState,
) {
    /**
     * Called from the items() content lambda with the row's index, which must lie within items;
     * the pair's first value is the month and the second is the day.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        val month = item.first
        val day = item.second
        // The highlight needs the picker's current year to equal initialDate's year, so switching
        // years clears it even on the same month and day.
        val isSelected = selectedYearState.intValue == initialDate.year &&
                month == initialDate.monthNumber && day == initialDate.dayOfMonth
        val isToday = selectedYearState.intValue == today.year &&
                month == today.monthNumber && day == today.dayOfMonth

        // 加载单个日期的记录数
        LaunchedEffect(selectedYearState.intValue, month, day) {
            // Keyed on year, month and day, so the count reloads whenever this row shows another
            // date or the year changes; isToday is the value computed in this composition.
            loadDayCount(dayCounts, month, day, isToday, realmManager, locationDataRecorder, selectedYearState)
        }

        // Null until loadDayCount stores this key; null and 0 both hide the count text and the
        // bar.
        val locationCount = dayCounts[Pair(month, day)]
        val itemInteractionSource = remember { MutableInteractionSource() }
        // selectedYearState is not a remember key because dateClick reads its value when the click
        // happens, not when the lambda is built.
        val handleClick = remember(month, day, tz, onDateSelected, onDismiss) {
            dateClick(month, day, tz, onDateSelected, onDismiss, selectedYearState)
        }

        // 紧凑行布局
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp)
                .padding(horizontal = 6.dp, vertical = 2.dp)
                .clipRounded(8f)
                .background(
                    if (isSelected) Color.White.copy(alpha = 0.12f) else Color.Transparent
                )
                .clickable(
                    interactionSource = itemInteractionSource,
                    indication = null,
                    onClick = handleClick
                )
                .padding(horizontal = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 左侧：日期 + 今日标记，下方为点位数量
            Column(
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Zero-padded month and day, e.g. month 3 and day 5 render as 03/05.
                    Text(
                        String.format("%02d/%02d", month, day),
                        color = if (isSelected) Color.White else Color.White.copy(alpha = 0.75f),
                        fontSize = 13.sp,
                        fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal
                    )
                    if (isToday) {
                        // A small rounded badge beside the date, shown only on today's row for the
                        // selected year.
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(3.dp))
                                .background(Color.White.copy(alpha = 0.15f))
                                .padding(horizontal = 3.dp, vertical = 1.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            Text(
                                stringResource(R.string.date_picker_today),
                                color = Color.White.copy(alpha = 0.7f),
                                fontSize = 8.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }

                // 点位数量
                if (locationCount != null && locationCount > 0) {
                    // Shown only for a positive count, formatted through a string resource that
                    // takes the count as its argument.
                    Text(
                        stringResource(R.string.date_picker_pts, locationCount),
                        color = Color.White.copy(alpha = if (isSelected) 0.45f else 0.28f),
                        fontSize = 9.sp,
                        letterSpacing = 0.2.sp
                    )
                }
            }

            // 记录数指示：圆角矩形条 —— 统一使用 0..5000 点作为满格范围
            if (locationCount != null && locationCount > 0) {
                // Linear scale with 5000 points as full; the 0.01 floor keeps tiny counts visible.
                // For example, 250 points gives 0.05 and 12000 clamps to 1.
                val fill   = (locationCount / 5000f).coerceIn(0.01f, 1f)
                val barColor = Color.White

                // The fill value becomes the bar's alpha, halved on unselected rows, so a
                // 2500-point day draws at 0.5 when selected and 0.25 otherwise.
                Box(
                    modifier = Modifier
                        .width(3.dp)
                        .height(16.dp)
                        .clipRounded(2f)
                        .background(
                            barColor.copy(alpha = if (isSelected) fill else fill * 0.5f)
                        )
                )
            }

        }
    }
}

/**
 * 读取所选年份中某一天的记录点数，写入 dayCounts（以月、日为键）。今天的点还在记录器的当日文件中，
 * 其余日期从 Realm 读取。
 */
internal suspend fun loadDayCount(
    dayCounts: SnapshotStateMap<Pair<Int, Int>, Int>,
    month: Int,
    day: Int,
    isToday: Boolean,
    realmManager: RealmModelManager,
    locationDataRecorder: LocationDataRecorder,
    selectedYearState: MutableIntState
) {
    // The year is read when the effect runs, so the count matches the year that the effect was
    // keyed on.
    val year = selectedYearState.intValue
    val count = if (isToday) {
        // Today's points come from the recorder's daily data, queried with the current clock time
        // rather than year, month and day.
        locationDataRecorder.getLocationsDaily(System.currentTimeMillis()).size
    } else {
        // Other days use Realm's count, whose Long result is narrowed with toInt.
        realmManager.getDataPointCountForDay(year, month, day).toInt()
    }
    // Writing into the SnapshotStateMap recomposes every row that reads this (month, day) key.
    dayCounts[Pair(month, day)] = count
}

/** 点击某一天：以所选年份组成日期交给 onDateSelected，然后关闭选择器 */
internal fun dateClick(
    month: Int,
    day: Int,
    tz: TimeZone,
    onDateSelected: (LocalDate) -> Unit,
    onDismiss: () -> Unit,
    selectedYearState: MutableIntState
): () -> Unit = {
    onDateSelected(LocalDate(selectedYearState.intValue, month, day))
    onDismiss()
}
