/*
 * Takes per-day totals for the recent month from Realm and adds the number of points recorded
 * today to today's entry.
 */
package com.belsaren.android.footprint.data

import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import com.belsaren.android.footprint.Manager.getRecentMonthDailyStats

suspend fun TrackDataProvider.getRecentMonthDailyStats(): List<Pair<String, Int>> {
    val dayPoints = realmManager.getRecentMonthDailyStats().toMutableList()
    val count = recorderOnlyTodayData().size
    if (count > 0) {
        val sdt = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
        // Day and month are zero-padded (3 becomes "03") so that string sorting stays
        // chronological.
        val todayKey = "${sdt.year}-${sdt.monthNumber.toString().padStart(2, '0')}-${sdt.dayOfMonth.toString().padStart(2, '0')}"

        val existing = dayPoints.indexOfFirst { it.first == todayKey }
        // An existing entry for today is increased, so the same day never appears twice.
        if (existing != -1) {
            val old = dayPoints[existing]
            dayPoints[existing] = Pair(old.first, old.second + count)
        } else {
            dayPoints.add(Pair(todayKey, count))
        }
    }
    return dayPoints.sortedBy { it.first }
}
