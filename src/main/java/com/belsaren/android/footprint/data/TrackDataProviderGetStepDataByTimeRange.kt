package com.belsaren.android.footprint.data

import com.belsaren.android.footprint.model.StepDataRealmModel

suspend fun TrackDataProvider.getStepDataByTimeRange(
    startTime: Long,
    endTime: Long,
): List<StepDataRealmModel> {
    // Arguments may come in either order, e.g. (1000, 0) gives start 0, end 86399.
    val start = minOf(startTime, endTime)
    // Extend the end to the last second of its day
    val end = maxOf(startTime, endTime) + 86399L

    val stored = realmManager.getStepDataByTimeRange(start, end)
    val result = stored.toMutableList()

    // Add today's points inside the range when the range overlaps today
    if (overlapsToday(start, end)) {
        val today = getTodayTrackData().filter { it.dataTime in start..end }
        result.addAll(today)
    }

    // Stored points come first, so they win on equal dataTime.
    return result.distinctBy { it.dataTime }.sortedBy { it.dataTime }
}
