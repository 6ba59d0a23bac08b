/*
 * Builds a year's day list and its initial selection. Days come from the manager's year listing as
 * (month, day) pairs. For the current year today is selected; for any other year, the earliest
 * stored point between that year's local January 1 midnight and the next year's picks the day.
 * loadStepData supplies the chosen day's points; if no point is found, month and day are null and
 * the points are empty.
 */
package com.belsaren.android.footprint.ui.components

import android.content.Context
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.model.StepDataRealmModel
import io.realm.kotlin.ext.query
import io.realm.kotlin.query.Sort
import java.util.Calendar
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toLocalDateTime

suspend fun loadDaySelection(
    year: Int,
    context: Context
): DataPointsSelection {
    val mgr = RealmModelManager.getInstance()
        val now = Calendar.getInstance()
        val todayY = now.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based; adding 1 aligns it with the 1-based monthNumber used for
        // past years.
        val todayM = now.get(Calendar.MONTH) + 1
        val todayD = now.get(Calendar.DAY_OF_MONTH)
        val days = java.util.ArrayList(mgr.getAllDaysInYear(year).map { Pair(it.second, it.third) })
        // Putting today at the front keeps it selectable even before any data is stored for it.
        if (year == todayY && !days.contains(Pair(todayM, todayD))) days.add(0, Pair(todayM, todayD))
        // For past years, select the first recorded day of that year
        val sel = if (year == todayY) Triple(todayM, todayD, loadStepData(context, year, todayM, todayD))
        else LocalDate(year, 1, 1).atStartOfDayIn(TimeZone.currentSystemDefault()).epochSeconds.let { s ->
            LocalDate(year + 1, 1, 1).atStartOfDayIn(TimeZone.currentSystemDefault()).epochSeconds.let { e ->
                mgr.realm.query<StepDataRealmModel>("dataTime >= $0 && dataTime < $1", s, e).sort("dataTime", Sort.ASCENDING).first().find()?.let { m ->
                    Instant.fromEpochSeconds(m.dataTime).toLocalDateTime(TimeZone.currentSystemDefault()).let { Triple(it.year, it.monthNumber, it.dayOfMonth) }
                }
            }
        }?.let { s -> Triple(s.second, s.third, loadStepData(context, year, s.second, s.third)) } ?: Triple(null, null, emptyList<StepDataRealmModel>())
        return DataPointsSelection(days, sel.first, sel.second, sel.third)
}
