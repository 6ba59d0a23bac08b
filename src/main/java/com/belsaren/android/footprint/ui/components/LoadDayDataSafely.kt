/*
 * Runs the day query on the IO dispatcher, then writes each result into the Compose state holders
 * back on the caller's context, tells the listener, and clears the loading flag.
 */
package com.belsaren.android.footprint.ui.components

import android.content.Context
import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.model.StepDataRealmModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadDayDataSafely(
    onDayDataChanged: (List<StepDataRealmModel>, Boolean) -> Unit,
    model: StepDataRealmModel?,
    context: Context,
    availableYears: MutableState<List<Int>>,
    availableDays: MutableState<List<Pair<Int, Int>>>,
    selectedYear: MutableState<Int?>,
    selectedMonth: MutableState<Int?>,
    selectedDay: MutableState<Int?>,
    dataPoints: MutableState<List<StepDataRealmModel>>,
    isLoading: MutableState<Boolean>,
) {
    try {
        val result = withContext(Dispatchers.IO) {
            loadDayDataResult(model, context)
        }
        availableYears.value = result.years
        availableDays.value = result.days
        selectedYear.value = result.year
        selectedMonth.value = result.month
        selectedDay.value = result.day
        dataPoints.value = result.points
        // The listener gets the list that was just stored and true, and it runs before isLoading
        // is cleared.
        onDayDataChanged(dataPoints.value, true)
        isLoading.value = false
    } catch (_: Exception) {
        // An exception is swallowed, so the earlier year, day and point values stay as they were
        // and only loading stops.
        isLoading.value = false
    }
}
