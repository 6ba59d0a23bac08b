/*
 * Shows a dimmed full-screen overlay with a bottom sheet of wheels for picking a year, a year and
 * month, or a full date, kept inside a min/max range. BottomSheetDatePicker fills in missing
 * bounds, clamps the initial date into them, and composes DatePickerContent only while visible.
 * DatePickerContent holds the selected year, month and day as state. It derives the allowed month
 * and day lists from that selection and the bounds, and moves a selection that falls outside them
 * back into range. Each WheelPicker writes its centred value back into that state, and confirm
 * builds a LocalDate from it according to DatePickerType.
 */
package com.belsaren.android.footprint.ui.components.wheel

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R
import theme.AccentColor
import kotlinx.datetime.LocalDate
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State

@Composable
fun BottomSheetDatePicker(
    visible: Boolean,
    datePickerType: DatePickerType,
    initialDate: LocalDate,
    minDate: LocalDate?,
    maxDate: LocalDate?,
    onConfirm: (LocalDate) -> Unit,
    onDismiss: () -> Unit
) {
    // A null bound falls back to a fixed date, so the year, month and day lists below always have
    // real ends to work from.
    val effectiveMin = minDate ?: LocalDate(1970, 1, 1)
    val effectiveMax = maxDate ?: LocalDate(2100, 12, 31)

    // Pulls the starting date into range. For example, an initial date of 1965-05-10 with no
    // minDate becomes 1970-01-01, and one of 2200-01-01 with no maxDate becomes 2100-12-31.
    val effectiveInitialDate = when {
        initialDate < effectiveMin -> effectiveMin
        initialDate > effectiveMax -> effectiveMax
        else -> initialDate
    }

    // When visibility or the clamped start date changes, the content is recreated. Its remembered
    // selection then restarts from the initial date each time the sheet opens, instead of keeping
    // the last scrolled values.
    key(visible, effectiveInitialDate) {
        if (visible) {
            DatePickerContent(
                datePickerType = datePickerType,
                initialDate = effectiveInitialDate,
                minDate = effectiveMin,
                maxDate = effectiveMax,
                onConfirm = onConfirm,
                onDismiss = onDismiss
            )
        }
    }
}

@Composable
fun DatePickerContent(
    datePickerType: DatePickerType,
    initialDate: LocalDate,
    minDate: LocalDate,
    maxDate: LocalDate,
    onConfirm: (LocalDate) -> Unit,
    onDismiss: () -> Unit
) {
    // These three values are the single source of truth for the wheels and for confirm. They are
    // set once per key and afterwards changed only by the wheels and by the range effects below.
    var selectedYear by remember { mutableIntStateOf(initialDate.year) }
    var selectedMonth by remember { mutableIntStateOf(initialDate.monthNumber) }
    var selectedDay by remember { mutableIntStateOf(initialDate.dayOfMonth) }

    // Every year from the lower bound's year to the upper bound's year, so with default bounds
    // 1970..2100 gives 131 entries.
    val years = remember(minDate, maxDate) { (minDate.year..maxDate.year).toList() }
    // Months are cut only in the boundary years. With minDate 2020-03-15, year 2020 gives 3..12,
    // while year 2021 with maxDate 2021-06-30 gives 1..6, and any year in between gives 1..12.
    val months by remember(selectedYear, minDate, maxDate) {
        derivedStateOf {
            val minM = if (selectedYear == minDate.year) minDate.monthNumber else 1
            val maxM = if (selectedYear == maxDate.year) maxDate.monthNumber else 12
            (minM..maxM).toList()
        }
    }

    // Days run from 1 to the month length unless the selection sits in a boundary month. For
    // example, 2024-02 with no bound in that month gives 1..29, and 2020-03 with minDate
    // 2020-03-15 gives 15..31. If minD ends up above maxD, coerceAtMost turns the range into the
    // single day maxD.
    val days by remember(selectedYear, selectedMonth, minDate, maxDate) {
        derivedStateOf {
            val lastDay = daysInMonth(selectedYear, selectedMonth)

            val minD = if (selectedYear == minDate.year && selectedMonth == minDate.monthNumber) minDate.dayOfMonth else 1
            val maxD = if (selectedYear == maxDate.year && selectedMonth == maxDate.monthNumber) maxDate.dayOfMonth else lastDay

            (minD.coerceAtMost(maxD)..maxD).toList()
        }
    }

    // Runs whenever the allowed months change, usually after the year wheel moves. With minDate
    // 2020-03, a selection of 2021-01 that moves to year 2020 has its month reset to 3.
    LaunchedEffect(months) {
        if (selectedMonth !in months) {
            selectedMonth = months.first()
        }
    }

    // Moves the day to the first allowed day rather than the nearest one. A selected 31 becomes 1
    // after switching to April, because April's list 1..30 does not contain 31.
    LaunchedEffect(days) {
        if (selectedDay !in days) {
            selectedDay = days.first()
        }
    }

    // The highlight band below takes its height from yearItemHeight, while the year wheel passes
    // 44.dp directly. The band lines up with the wheel rows only while all of these equal 44.dp.
    val yearItemHeight = 44.dp
    val monthItemHeight = 44.dp
    val dayItemHeight = 44.dp

    // A tap anywhere on the dimmed backdrop dismisses the sheet. indication = null suppresses the
    // ripple on this large area.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.5f))
            .clickable(
                interactionSource = remember {
                    MutableInteractionSource()
                },
                indication = null
            ) {
                onDismiss()
            }
    ) {
        // The empty clickable on the sheet consumes taps inside it, so they do not fall through to
        // the backdrop and trigger onDismiss.
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
                .background(Color(0xFF1A1A1A))
                .clickable(
                    interactionSource = remember {
                        MutableInteractionSource()
                    },
                    indication = null
                ) { }
        ) {
            // 顶部栏
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Cancel only calls onDismiss and does not report the current selection.
                Box(
                    Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(AccentColor)
                        .clickable {
                            onDismiss()
                        }
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                ) {
                    Text(
                        stringResource(R.string.btn_cancel),
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                Text(
                    stringResource(R.string.title_select_time),
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium
                )
                // Confirm calls onConfirm and nothing else. Hiding the sheet is left to the
                // caller, through the visible flag.
                Box(
                    Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(AccentColor)
                        .clickable {
                            // Fields that the type does not show are set to 1. With a selection of
                            // 2023/7/31, YEAR gives 2023-01-01, YEAR_MONTH gives 2023-07-01 and
                            // DATE gives 2023-07-31.
                            val finalDate = when (datePickerType) {
                                DatePickerType.YEAR -> LocalDate(selectedYear, 1, 1)
                                DatePickerType.YEAR_MONTH -> LocalDate(selectedYear, selectedMonth, 1)
                                DatePickerType.DATE -> LocalDate(selectedYear, selectedMonth, selectedDay)
                            }
                            onConfirm(finalDate)
                        }
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                ) {
                    Text(
                        stringResource(R.string.btn_confirm),
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            // 滚轮区域
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(220.dp)
            ) {
                // 选中项背景条
                Box(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .fillMaxWidth()
                        .height(yearItemHeight)
                        .background(Color(0xFF333333).copy(alpha = 0.5f))
                )

                // 滚轮列
                Row(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 24.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.CenterVertically
                ) {


                    // indexOf returns -1 when the value is not in the list, and coerceAtLeast
                    // turns that into row 0. Moving the wheel reports the year value, not the
                    // index.
                    WheelPicker(
                        items = years,
                        selectedIndex = years.indexOf(selectedYear).coerceAtLeast(0),
                        itemHeight = 44.dp,
                        textColor = Color(0xFFB3B3B3),
                        selectedTextColor = AccentColor,
                        labelForItem = { it.toString() },
                        onSelectedIndexChange = { _, value ->
                            selectedYear = value
                        },
                        modifier = Modifier.weight(1f)
                    )

                    // 月
                    if (datePickerType != DatePickerType.YEAR) {
                        // The month wheel appears for YEAR_MONTH and DATE, and it is fed the
                        // range-limited months list, so its indices differ from month numbers
                        // whenever the range cuts the year.
                        WheelPicker(
                            items = months,
                            selectedIndex = months.indexOf(selectedMonth).coerceAtLeast(0),
                            itemHeight = monthItemHeight,
                            textColor = Color(0xFFB3B3B3),
                            selectedTextColor = AccentColor,
                            labelForItem = { it.toString() },
                            onSelectedIndexChange = { _, value -> selectedMonth = value },
                            modifier = Modifier.weight(1f)
                        )
                    }

                    // 日
                    if (datePickerType == DatePickerType.DATE) {
                        // The day wheel appears only for DATE. Its list changes length with the
                        // month, and the effect above keeps selectedDay inside it.
                        WheelPicker(
                            items = days,
                            selectedIndex = days.indexOf(selectedDay).coerceAtLeast(0),
                            itemHeight = dayItemHeight,
                            textColor = Color(0xFFB3B3B3),
                            selectedTextColor = AccentColor,
                            labelForItem = { it.toString() },
                            onSelectedIndexChange = { _, value -> selectedDay = value },
                            modifier = Modifier.weight(1f)
                        )
                    }
                }
            }

            // 底部空间
            Spacer(modifier = Modifier.height(24.dp))
        }

    }
}

/**
 * Month lengths use the Gregorian leap rule: 2024 and 2000 give 29 for February, and 1900 and 2023
 * give 28. Any month number outside 1..12 falls through to 30.
 */
fun daysInMonth(year: Int, month: Int): Int {
    return when (month) {
        1, 3, 5, 7, 8, 10, 12 -> 31
        4, 6, 9, 11 -> 30
        2 -> if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) 29 else 28
        else -> 30
    }
}

/**
 * Replaces a day that is no longer in the list with the first listed day, or with 1 when the list
 * is empty.
 */
private fun syncSelectedDay(
    days: State<List<Int>>,
    selectedDay: MutableIntState,
) {
    if (days.value.contains(selectedDay.intValue).not()) selectedDay.intValue = days.value.firstOrNull() ?: 1
}

/**
 * The same rule for months: a month that is not allowed becomes the first allowed month, or 1 when
 * there is none.
 */
private fun syncSelectedMonth(
    months: State<List<Int>>,
    selectedMonth: MutableIntState,
) {
    if (months.value.contains(selectedMonth.intValue).not()) selectedMonth.intValue = months.value.firstOrNull() ?: 1
}

/** 日期选择器显示的列：仅年、年月、年月日 */
enum class DatePickerType {
    /**
     * Only the year wheel is shown, and confirm yields January 1 of that year.
     */
    YEAR,
    /**
     * Year and month wheels are shown, and confirm yields the first day of that month.
     */
    YEAR_MONTH,
    /**
     * All three wheels are shown, and confirm yields the exact selected day.
     */
    DATE
}
