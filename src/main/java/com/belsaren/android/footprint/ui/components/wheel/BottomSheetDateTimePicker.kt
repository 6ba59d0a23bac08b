/*
 * Shows the same kind of dimmed overlay and bottom sheet, but with five wheels for year, month,
 * day, hour and minute, and hands a java.time LocalDateTime to onConfirm.
 * BottomSheetDateTimePicker composes DateTimePickerContent only while visible, keyed on visibility
 * and the passed DateTimeSelection, so the remembered wheel state restarts from dateTime.dateTime
 * each time. The year, month, hour and minute ranges are fixed. The day list is derived from the
 * selected year and month, and an effect pulls the selected day down to the month's last day when
 * it no longer fits. The wheels write into shared MutableIntState holders, and the confirm click
 * reads those holders when it runs.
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R
import java.time.LocalDateTime
import model.DateTimeSelection
import theme.ThemeColors
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State

@Composable
fun BottomSheetDateTimePicker(
    visible: Boolean,
    dateTime: DateTimeSelection,
    onConfirm: (LocalDateTime) -> Unit,
    onDismiss: () -> Unit
){
    // A new DateTimeSelection value, or a change in visibility, recreates the content and so
    // resets all five selections.
    key(visible, dateTime) {
        if(visible){
            DateTimePickerContent(dateTime, onConfirm, onDismiss)
        }
    }
}

@Composable
fun DateTimePickerContent(
    dateTime: DateTimeSelection,
    onConfirm: (LocalDateTime) -> Unit,
    onDismiss: () -> Unit
) {
    // These are kept as holder objects rather than delegated properties, so the wheel callbacks
    // and the confirm click read and write .intValue directly.
    val selectedYear = remember { mutableIntStateOf(dateTime.dateTime.year) }
    val selectedMonth = remember { mutableIntStateOf(dateTime.dateTime.monthValue) }
    val selectedDay = remember { mutableIntStateOf(dateTime.dateTime.dayOfMonth) }
    val selectedHour = remember { mutableIntStateOf(dateTime.dateTime.hour) }
    val selectedMinute = remember { mutableIntStateOf(dateTime.dateTime.minute) }

    // The year list is fixed at 2000..2100. A starting year outside it is shown at row 0 because
    // indexOf returns -1. The wheel's first idle report then sets selectedYear to 2000.
    val years = remember { (2000..2100).toList() }
    val months = remember { (1..12).toList() }
    val hours = remember { (0..23).toList() }
    val minutes = remember { (0..59).toList() }

    // Recomputed when the selected year or month changes. For example, 2023 and month 2 give
    // 1..28, and 2024 and month 2 give 1..29.
    val days = remember(selectedYear.intValue, selectedMonth.intValue) {
        derivedStateOf {
            (1..getDaysInMonth(selectedYear.intValue, selectedMonth.intValue)).toList()
        }
    }

    // Keep the selected day valid when the month length changes
    LaunchedEffect(days.value) {
        // Here an overflowing day is clamped to the month's last day, not reset to 1. A selected
        // 31 becomes 30 after switching to April.
        if (selectedDay.intValue !in days.value) selectedDay.intValue = days.value.last()
    }

    // The suffixes are resolved here because labelForItem is a plain lambda and cannot call
    // stringResource. Each label becomes the number followed by its suffix.
    val yearUnit = stringResource(R.string.unit_year_suffix)
    val monthUnit = stringResource(R.string.unit_month_suffix)
    val dayUnit = stringResource(R.string.unit_day_suffix)

    // The backdrop and the sheet each get their own interaction source for their ripple-free click
    // handlers.
    val interactionSource = remember { MutableInteractionSource() }
    val interactionSource2 = remember { MutableInteractionSource() }

    val themeColor = ThemeColors.accent

    // A tap on the dimmed area outside the sheet calls onDismiss.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.5f))
            .clickable(interactionSource = interactionSource, indication = null) { onDismiss() }
    ) {
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
                .background(Color(0xFF1A1A1A))
                // Swallows clicks so they don't reach the dismissing background
                .clickable(interactionSource = interactionSource2, indication = null) {}
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Cancel uses a faint tint of the accent colour, and it only dismisses.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(themeColor.copy(alpha = 0.15f))
                        .clickable { onDismiss() }
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                ) {
                    Text(
                        text = stringResource(R.string.picker_cancel),
                        color = themeColor,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                }

                Text(
                    text = stringResource(R.string.picker_select_time),
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium
                )

                // Confirm reports the value but does not hide the sheet itself.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(themeColor)
                        .clickable {
                            // Built from the five current selections, with seconds and nanoseconds
                            // left at zero. For example, 2024/2/29 08:05 gives 2024-02-29T08:05.
                            onConfirm(
                                LocalDateTime.of(
                                    selectedYear.intValue,
                                    selectedMonth.intValue,
                                    selectedDay.intValue,
                                    selectedHour.intValue,
                                    selectedMinute.intValue
                                )
                            )
                        }
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                ) {
                    Text(
                        text = stringResource(R.string.picker_confirm),
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(220.dp)
            ) {
                // Highlight band behind the selected row
                Box(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .fillMaxWidth()
                        .height(44.dp)
                        .background(Color(0xFF333333).copy(alpha = 0.5f))
                )

                Row(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceEvenly
                ) {
                    // A value not found in the list maps to row 0, as with the year list above.
                    val yearIdx = years.indexOf(selectedYear.intValue).coerceAtLeast(0)
                    WheelPicker(
                        items = years,
                        selectedIndex = yearIdx,
                        itemHeight = 44.dp,
                        textColor = Color.White.copy(alpha = 0.3f),
                        selectedTextColor = Color.White,
                        labelForItem = { "$it$yearUnit" },
                        onSelectedIndexChange = { _, year -> selectedYear.intValue = year },
                        modifier = Modifier.weight(1.2f)
                    )

                    val monthIdx = months.indexOf(selectedMonth.intValue).coerceAtLeast(0)
                    WheelPicker(
                        items = months,
                        selectedIndex = monthIdx,
                        itemHeight = 44.dp,
                        textColor = Color.White.copy(alpha = 0.3f),
                        selectedTextColor = Color.White,
                        labelForItem = { "$it$monthUnit" },
                        onSelectedIndexChange = { _, month -> selectedMonth.intValue = month },
                        modifier = Modifier.weight(1f)
                    )

                    // Reading days.value here makes the day wheel recompose with the new list when
                    // the month or year changes.
                    val dayIdx = days.value.indexOf(selectedDay.intValue).coerceAtLeast(0)
                    WheelPicker(
                        items = days.value,
                        selectedIndex = dayIdx,
                        itemHeight = 44.dp,
                        textColor = Color.White.copy(alpha = 0.3f),
                        selectedTextColor = Color.White,
                        labelForItem = { "$it$dayUnit" },
                        onSelectedIndexChange = { _, day -> selectedDay.intValue = day },
                        modifier = Modifier.weight(1f)
                    )

                    // A fixed gap that separates the date wheels from the time wheels.
                    Box(Modifier.width(8.dp))

                    val hourIdx = hours.indexOf(selectedHour.intValue).coerceAtLeast(0)
                    // Hours and minutes are padded to two digits, so 7 shows as "07".
                    WheelPicker(
                        items = hours,
                        selectedIndex = hourIdx,
                        itemHeight = 44.dp,
                        textColor = Color(0xFFB3B3B3),
                        selectedTextColor = themeColor,
                        labelForItem = { it.toString().padStart(2, '0') },
                        onSelectedIndexChange = { _, hour -> selectedHour.intValue = hour },
                        modifier = Modifier.weight(0.8f)
                    )

                    // This colon sits between the hour and minute wheels and is not a wheel
                    // itself.
                    Text(
                        text = ":",
                        color = themeColor,
                        fontWeight = FontWeight.Bold
                    )

                    val minIdx = minutes.indexOf(selectedMinute.intValue).coerceAtLeast(0)
                    WheelPicker(
                        items = minutes,
                        selectedIndex = minIdx,
                        itemHeight = 44.dp,
                        textColor = Color(0xFFB3B3B3),
                        selectedTextColor = themeColor,
                        labelForItem = { it.toString().padStart(2, '0') },
                        onSelectedIndexChange = { _, minute -> selectedMinute.intValue = minute },
                        modifier = Modifier.weight(0.8f)
                    )
                }
            }

            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * Uses the Gregorian leap rule, so 1900 gives February 28 and 2000 gives February 29. Months 4, 6,
 * 9, 11 and any number outside 1..12 all fall to 30.
 */
fun getDaysInMonth(year: Int, month: Int): Int = when (month) {
    1, 3, 5, 7, 8, 10, 12 -> 31
    2 -> if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) 29 else 28
    else -> 30
}

/**
 * Replaces a day that is no longer listed with the first listed day, or with 1 when the list is
 * empty.
 */
private fun syncSelectedDay(
    days: State<List<Int>>,
    selectedDay: MutableIntState,
) {
    if (days.value.contains(selectedDay.intValue).not()) selectedDay.intValue = days.value.firstOrNull() ?: 1
}
