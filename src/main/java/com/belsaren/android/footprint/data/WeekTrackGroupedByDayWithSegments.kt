/*
 * Builds last week's day-keyed tracks as lists of segments, using the mapDrawLineDistanceFilter
 * value from PrefsStore as the split limit. Today's segments are set from getTodayTrack.
 */
package com.belsaren.android.footprint.data

import com.belsaren.android.footprint.Manager.RealmModelManager
import geo.TrackPoint
import app.prefs.PrefsStore
import com.belsaren.android.footprint.Manager.getStepDataByTimeRangeGroupedByDay

suspend fun TrackDataProvider.getWeekTrackGroupedByDayWithSegments(): Map<String, List<List<TrackPoint>>> {
    val weekRange = RealmModelManager.getLastWeekRange()
    val startTime = weekRange.first
    val endTime = weekRange.second

    val rawTrackData = realmManager.getStepDataByTimeRangeGroupedByDay(startTime, endTime)
    // The same limit is used for the stored days and for today.
    val splitLimit = PrefsStore.getSharedInstance().mapDrawLineDistanceFilter
    val result = rawTrackData.splitSegmentsByKey(splitLimit).toMutableMap()

    val today = todayDateString()
    val todayTrack = getTodayTrack()
    if (todayTrack.isNotEmpty()) {
        // This replaces any stored segments for today when today's track is non-empty.
        result[today] = todayTrack.splitSegments(splitLimit)
    }
    return result
}
