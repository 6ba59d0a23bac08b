/*
 * Returns the step points stored in Realm for one calendar month, bounded by local midnights and
 * ordered by dataTime. For the current month only, it adds today's points from getTodayTrackData,
 * drops repeated dataTime values and sorts again.
 */
package com.belsaren.android.footprint.data

import com.belsaren.android.footprint.model.StepDataRealmModel
import io.realm.kotlin.ext.query
import io.realm.kotlin.query.Sort
import java.util.Calendar
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.plus

suspend fun TrackDataProvider.getMonthTrackData(year: Int, month: Int): List<StepDataRealmModel> {
    // Month range in epoch seconds: [first day of the month, first day of the next month)
    val monthStart = LocalDate(year, month, 1).atStartOfDayIn(TimeZone.currentSystemDefault()).epochSeconds
    val monthEnd = LocalDate(year, month, 1).plus(DatePeriod(months = 1))
        .atStartOfDayIn(TimeZone.currentSystemDefault()).epochSeconds
    val stored = realmManager.realm
        .query<StepDataRealmModel>("dataTime >= $0 && dataTime < $1", monthStart, monthEnd)
        .sort("dataTime", Sort.ASCENDING)
        .find()
        .toList()
    val now = Calendar.getInstance()
    // Calendar.MONTH counts from 0, hence the +1; any month other than the present one returns the
    // stored points unchanged.
    if (now.get(Calendar.YEAR) != year || now.get(Calendar.MONTH) + 1 != month) {
        return stored
    }
    val today = getTodayTrackData()
    // distinctBy keeps the first point for each dataTime, so a stored point wins over today's
    // point with the same time.
    return (stored + today).distinctBy { it.dataTime }.sortedBy { it.dataTime }
}
