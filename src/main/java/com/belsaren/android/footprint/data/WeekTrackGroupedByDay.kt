/*
 * Builds last week's track points keyed by day string. It takes the stored records grouped per day
 * from realmManager and converts them with mapToPoints. Today's entry is then set from
 * getTodayTrack.
 */
package com.belsaren.android.footprint.data

import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.model.StepDataRealmModel
import geo.TrackPoint
import com.belsaren.android.footprint.Manager.getStepDataByTimeRangeGroupedByDay

suspend fun TrackDataProvider.getWeekTrackGroupedByDay(): Map<String, List<TrackPoint>> {
    val weekRange = RealmModelManager.getLastWeekRange()
    val startTime: Long = weekRange.first
    val endTime: Long = weekRange.second

    val rawTrackData: Map<String, List<StepDataRealmModel>?> =
        realmManager.getStepDataByTimeRangeGroupedByDay(startTime, endTime)

    // Process each day's data to create TrackPoint list
    val result: Map<String, List<TrackPoint>> = rawTrackData.mapToPoints()
    // The mapped result is copied into a mutable map so that today's key can be written.
    val resultMutableMap: MutableMap<String, List<TrackPoint>> = result.toMutableMap()

    val today: String = todayDateString()
    val todayTrack: List<TrackPoint> = getTodayTrack()
    // An empty today track leaves any stored entry for today as it is.
    if (todayTrack.isNotEmpty()) {
        // This replaces today's stored points instead of merging with them.
        resultMutableMap[today] = todayTrack
    }
    return resultMutableMap
}
