/*
 * Merges the stored recent-month points with today's points, keeps the first point for each
 * dataTime, so stored wins, and sorts by time.
 */
package com.belsaren.android.footprint.data

import com.belsaren.android.footprint.model.StepDataRealmModel

suspend fun TrackDataProvider.getRecentMonthTrackData(): List<StepDataRealmModel> {
    val stored = realmManager.getRecentMonthTrackPoints()
    val today = getTodayTrackData()
    return (stored + today)
        .distinctBy { it.dataTime }
        .sortedBy { it.dataTime }
}
