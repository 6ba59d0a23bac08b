/*
 * Builds the year list, the (month, day) list and the step points for one date, taken from the
 * model's time or from the current time when the model is null.
 */
package com.belsaren.android.footprint.ui.components

import android.content.Context
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.model.StepDataRealmModel
import java.util.Calendar

internal suspend fun loadDayDataResult(
    model: StepDataRealmModel?,
    context: Context
): DayDataResult {
    val realmManager = RealmModelManager.getInstance()
    val cal = Calendar.getInstance()
    // dataTime is in seconds, so it is multiplied by 1000 to get milliseconds.
    model?.let { cal.timeInMillis = it.dataTime * 1000 }
    val year = cal.get(Calendar.YEAR)
    val month = cal.get(Calendar.MONTH) + 1
    val day = cal.get(Calendar.DAY_OF_MONTH)

    var years = realmManager.getAvailableYears().toMutableList()
    if (!years.contains(year)) years.add(year)
    years.sortBy { it }
    var days = realmManager.getAllDaysInYear(year).map { Pair(it.second, it.third) }.toMutableList()
    val dayTriple = Pair(month, day)
    // A date with no stored data goes first, ahead of the stored days, so it can always be
    // selected.
    if (!days.contains(dayTriple)) days.add(0, dayTriple)
    val points = loadStepData(context, year, month, day)
    return DayDataResult(years, days, points, year, month, day)
}
