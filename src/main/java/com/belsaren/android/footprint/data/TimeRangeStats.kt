/*
 * Computes the point count, distance and top speed for records between two epoch-second times, and
 * adds today's records from getTodayTrackData when the range touches today.
 */
package com.belsaren.android.footprint.data

import com.belsaren.android.footprint.model.StepDataRealmModel

suspend fun TrackDataProvider.getTimeRangeStats(startTime: Long, endTime: Long): TrackDataProvider.TrackDetailedStats {
    // The arguments may come in either order; the smaller one becomes the start.
    val rangeStart = minOf(startTime, endTime)
    // Extend the range to the last second of the end day
    val rangeEnd = maxOf(startTime, endTime) + 24 * 60 * 60 - 1
    val records = realmManager.getStepDataByTimeRange(rangeStart, rangeEnd).toMutableList()
    if (overlapsToday(rangeStart, rangeEnd)) {
        records += getTodayTrackData().filter { it.dataTime in rangeStart..rangeEnd }
    }
    // Today's records can repeat stored ones, so only the first record per dataTime is kept, which
    // is the stored copy.
    val uniqueRecords = records.distinctBy(StepDataRealmModel::dataTime)
    val points = uniqueRecords.toPoints()
    return TrackDataProvider.TrackDetailedStats(
        count = uniqueRecords.size,
        distance = points.calculateDistance(),
        maxSpeed = (records.maxOfOrNull { it.speed } ?: 0.0) * 3.6
    )
}
