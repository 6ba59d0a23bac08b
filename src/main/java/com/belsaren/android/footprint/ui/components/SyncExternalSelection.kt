/*
 * Lines up the day panel with a point picked elsewhere. If that point's date is already selected,
 * the point is marked selected and the list scrolls to it once, guarded by
 * hasHandledExternalPoint. Otherwise DetailDataPanelLoader is launched for the point's date, and
 * this function does not wait for it.
 */
package com.belsaren.android.footprint.ui.components

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.model.StepDataRealmModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.Calendar

private suspend fun syncExternalSelection(
    externalSelectedPoint: StepDataRealmModel?,
    coroutineScope: CoroutineScope,
    dataPointListState: LazyListState,
    selectedYear: MutableState<Int?>,
    selectedMonth: MutableState<Int?>,
    selectedDay: MutableState<Int?>,
    onDayDataChanged: (List<StepDataRealmModel>, Boolean) -> Unit,
    context: Context,
    availableYears: MutableState<List<Int>>,
    availableDays: MutableState<List<Pair<Int, Int>>>,
    dataPoints: MutableState<List<StepDataRealmModel>>,
    singleSelectedDataPoint: MutableState<StepDataRealmModel?>,
    hasHandledExternalPoint: MutableState<Boolean>
) {
    // A null point means there is no outside selection, so nothing changes.
    if (externalSelectedPoint == null) return

    val cal = Calendar.getInstance()
    cal.timeInMillis = externalSelectedPoint.dataTime * 1000
    val targetYear = cal.get(Calendar.YEAR)
    val targetMonth = cal.get(Calendar.MONTH) + 1
    val targetDay = cal.get(Calendar.DAY_OF_MONTH)

    // The selected fields are nullable, so before any day is chosen this check fails and the
    // loader path runs.
    if (selectedYear.value == targetYear &&
        selectedMonth.value == targetMonth &&
        selectedDay.value == targetDay
    ) {

        // If the points are still empty, nothing happens and the flag stays false, so a later call
        // can retry.
        if (!hasHandledExternalPoint.value && dataPoints.value.isNotEmpty()) {
            // Points are matched by timestamp, so any loaded record with the same dataTime counts
            // as the target.
            val index = dataPoints.value.indexOfFirst { it.dataTime == externalSelectedPoint.dataTime }

            if (index >= 0) {

                singleSelectedDataPoint.value = externalSelectedPoint

                // Scroll so that a few items stay visible above the selected point
                val targetIndex = maxOf(0, index - 3)
                // For example, index 10 scrolls to item 7, while index 2 is held at 0.
                dataPointListState.animateScrollToItem(targetIndex)
                hasHandledExternalPoint.value = true
            }
        }

        return
    }

    // This path does not change hasHandledExternalPoint.
    coroutineScope.launch {
        DetailDataPanelLoader(
            targetYear = targetYear,
            targetMonth = targetMonth,
            targetDay = targetDay,
            point = externalSelectedPoint,
            onDayDataChanged = onDayDataChanged,
            dataPointListState = dataPointListState,
            context = context,
            availableYears = availableYears,
            availableDays = availableDays,
            selectedYear = selectedYear,
            selectedMonth = selectedMonth,
            selectedDay = selectedDay,
            dataPoints = dataPoints,
            singleSelectedDataPoint = singleSelectedDataPoint
        )
    }
}
