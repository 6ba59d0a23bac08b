package com.belsaren.android.footprint.ui.components.wheel

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State

private fun syncSelectedDay(
    days: State<List<Int>>,
    selectedDay: MutableIntState,
) {
    // If the selected day is no longer in the list, it falls back to the first day, or to 1 when
    // the list is empty.
    if (days.value.contains(selectedDay.intValue).not()) selectedDay.intValue = days.value.firstOrNull() ?: 1
}

private fun syncSelectedMonth(
    months: State<List<Int>>,
    selectedMonth: MutableIntState,
) {
    // The same fallback applies to months.
    if (months.value.contains(selectedMonth.intValue).not()) selectedMonth.intValue = months.value.firstOrNull() ?: 1
}
