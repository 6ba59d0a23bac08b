package com.belsaren.android.footprint.ui.components

import android.content.Context
import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.model.StepDataRealmModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Switches to the given year, then loads its available days and points off the main thread.
private suspend fun loadYearData(
    year: Int,
    onDayDataChanged: (List<StepDataRealmModel>, Boolean) -> Unit,
    selectedYear: MutableState<Int?>,
    selectedMonth: MutableState<Int?>,
    selectedDay: MutableState<Int?>,
    dataPoints: MutableState<List<StepDataRealmModel>>,
    context: Context,
    availableDays: MutableState<List<Pair<Int, Int>>>
) {
    // Selection and points are cleared before the IO load so the previous year's day is not shown
    // while it runs.
    selectedYear.value = year
    selectedMonth.value = null
    selectedDay.value = null
    dataPoints.value = emptyList()
    val result = withContext(Dispatchers.IO) {
        loadYearResult(year, context)
    }
    availableDays.value = result.days
    // Month and day change only when the result supplies them. Otherwise they stay null from the
    // reset above.
    result.selectedMonth?.let { selectedMonth.value = it }
    result.selectedDay?.let { selectedDay.value = it }
    dataPoints.value = result.points
    // A year with no points does not notify the callback.
    if (result.points.isNotEmpty()) {
        onDayDataChanged(dataPoints.value, true)
    }
}

private suspend fun loadDayPoints(
    year: Int,
    monthDay: Pair<Int, Int>,
    context: Context
): List<StepDataRealmModel> {
    return loadStepData(context, year, monthDay.first, monthDay.second)
}

private suspend fun selectDay(
    monthDay: Pair<Int, Int>,
    selectedMonth: MutableState<Int?>,
    selectedDay: MutableState<Int?>,
    singleSelectedDataPoint: MutableState<StepDataRealmModel?>,
    hasHandledExternalPoint: MutableState<Boolean>,
    selectedYear: MutableState<Int?>,
    onDayDataChanged: (List<StepDataRealmModel>, Boolean) -> Unit,
    context: Context,
    dataPoints: MutableState<List<StepDataRealmModel>>
) {
    selectedMonth.value = monthDay.first
    selectedDay.value = monthDay.second
    singleSelectedDataPoint.value = null
    hasHandledExternalPoint.value = true
    // With no year selected, month and day still change but nothing is loaded or reported.
    selectedYear.value?.let { year ->
        dataPoints.value = kotlinx.coroutines.withContext(Dispatchers.IO) {
            loadDayPoints(year, monthDay, context)
        }
        // Unlike the year load, this fires even when the day has no points.
        onDayDataChanged(dataPoints.value, true)
    }
}
