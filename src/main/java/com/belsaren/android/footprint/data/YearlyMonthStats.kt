/*
 * Returns a record count for each month key from Realm, adds the recorder's records for today to
 * the current month, and sorts by key.
 */
package com.belsaren.android.footprint.data

import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import com.belsaren.android.footprint.Manager.getYearlyMonthStats

/**
 * 按月统计记录数，今日统计计入当月后按月份排序返回。
 */
suspend fun TrackDataProvider.getYearlyMonthStats(): List<Pair<String, Int>> {
    val rawMonths = realmManager.getYearlyMonthStats().toMutableList()
    val todayCount = recorderOnlyTodayData().size
    if (todayCount > 0) {
        val today = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
        // Padding the month to two digits, so that 3 becomes 03, makes sorting the keys as strings
        // match the order of the months.
        val monthKey = today.year.toString() + "-" + today.monthNumber.toString().padStart(2, '0')
        val idx = rawMonths.indexOfFirst { it.first == monthKey }
        // If the current month has no stored row yet, today's count becomes a new entry.
        if (idx != -1) {
            val (k, old) = rawMonths[idx]
            rawMonths[idx] = k to (old + todayCount)
        } else {
            rawMonths.add(monthKey to todayCount)
        }
    }
    return rawMonths.sortedBy { it.first }
}
