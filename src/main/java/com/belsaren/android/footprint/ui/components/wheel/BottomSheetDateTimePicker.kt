package com.belsaren.android.footprint.ui.components.wheel

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State

private fun syncSelectedDay(
    days: State<List<Int>>,
    selectedDay: MutableIntState,
) {
    // A day missing from the list falls back to the first listed day, or to 1 when the list is
    // empty.
    if (days.value.contains(selectedDay.intValue).not()) selectedDay.intValue = days.value.firstOrNull() ?: 1
}
