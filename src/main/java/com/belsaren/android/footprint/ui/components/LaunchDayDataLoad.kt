/*
 * Starts a day-data load in a new coroutine on the given scope and returns at once, passing every
 * state holder to loadDayDataSafely, which fills them and clears isLoading. Callers only see
 * results once the states change, and a failed load just stops the loading state.
 */
package com.belsaren.android.footprint.ui.components

import android.content.Context
import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.model.StepDataRealmModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun launchDayDataLoad(
    coroutineScope: CoroutineScope,
    onDayDataChanged: (List<StepDataRealmModel>, Boolean) -> Unit,
    model: StepDataRealmModel?,
    context: Context,
    availableYears: MutableState<List<Int>>,
    availableDays: MutableState<List<Pair<Int, Int>>>,
    selectedYear: MutableState<Int?>,
    selectedMonth: MutableState<Int?>,
    selectedDay: MutableState<Int?>,
    dataPoints: MutableState<List<StepDataRealmModel>>,
    isLoading: MutableState<Boolean>
) {
    coroutineScope.launch {
        loadDayDataSafely(
            onDayDataChanged, model, context,
            availableYears, availableDays, selectedYear, selectedMonth, selectedDay,
            dataPoints, isLoading
        )
    }
}
