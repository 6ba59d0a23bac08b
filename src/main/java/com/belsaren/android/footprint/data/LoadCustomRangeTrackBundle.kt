/*
 * Builds one track bundle for a span of days by reading stored step records grouped by day and
 * turning each day into its own list of TrackPoints. Each day's list is also split into segments
 * using the draw-line distance filter from PrefsStore. When the span overlaps today, the stored
 * entry for today is skipped and today comes from getTodayTrack and getTodayTrackData instead. The
 * result holds the points and segments per day, the combined stats and every raw record counted.
 */
package com.belsaren.android.footprint.data

import com.belsaren.android.footprint.data.TrackDataProvider.CustomRangeTrackResult
import com.belsaren.android.footprint.data.TrackDataProvider.TrackDetailedStats
import com.belsaren.android.footprint.model.StepDataRealmModel
import app.prefs.PrefsStore
import geo.TrackPoint
import com.belsaren.android.footprint.Manager.getStepDataByTimeRangeGroupedByDay

/**
 * - 历史部分按日分组，每天的轨迹点单独切分成段
 * - 若范围含今天，把 todayTrack + 今日轨迹数据并进同一张 stats/segments
 */
suspend fun TrackDataProvider.loadCustomRangeTrackBundle(startTime: Long, endTime: Long): CustomRangeTrackResult {
    val actualStart = minOf(startTime, endTime)
    // The bounds may arrive in either order, and 86399 is added to the later one, so start 1000
    // and end 500 give the range 500 to 87399.
    val actualEnd = maxOf(startTime, endTime) + 86399

    val groupedByDay = realmManager.getStepDataByTimeRangeGroupedByDay(actualStart, actualEnd)
    val maxDrawLineDistanceFilter = PrefsStore.getSharedInstance().mapDrawLineDistanceFilter
    var maxSpeedKmh = 0.0
    val groupedCoordinates = mutableMapOf<String, List<TrackPoint>>()
    val groupedSegments = mutableMapOf<String, List<List<TrackPoint>>>()
    val combinedPoints = mutableListOf<TrackPoint>()
    val combinedStepData = mutableListOf<StepDataRealmModel>()

    groupedByDay.forEach { (dateKey, dayData) ->
        // Today is read below from getTodayTrack (Realm plus the recorder), so it is not counted twice.
        if (dateKey == todayDateString() && overlapsToday(actualStart, actualEnd)) return@forEach
        combinedStepData.addAll(dayData)
        val dayCoords = mutableListOf<TrackPoint>()
        dayData.forEach { data ->
            if (data.speed > maxSpeedKmh) maxSpeedKmh = data.speed
            dayCoords.add(dataDailyStepToTrackPoint(factory = TrackPoint.GeoPointFactory, data = data))
        }
        // A day with no records still gets an empty points entry, but it gets no segments and adds
        // no points to the combined list.
        groupedCoordinates[dateKey] = dayCoords
        if (dayCoords.isNotEmpty()) {
            groupedSegments[dateKey] = splitSegments(dayCoords, maxDrawLineDistanceFilter)
            combinedPoints.addAll(dayCoords)
        }
    }

    if (overlapsToday(actualStart, actualEnd)) {
        val todayKey = todayDateString()
        val todayTrack = getTodayTrack()
        // Today's raw records are clipped to the same range, so the count and top speed include
        // only what falls inside it.
        val todayDataRaw = getTodayTrackData().filter { it.dataTime in actualStart..actualEnd }
        // Today's points are added only when the track is non-empty, yet today's filtered raw
        // records are counted either way.
        if (todayTrack.isNotEmpty()) {
            groupedCoordinates[todayKey] = todayTrack
            groupedSegments[todayKey] = splitSegments(todayTrack, maxDrawLineDistanceFilter)
            combinedPoints.addAll(todayTrack)
        }
        combinedStepData.addAll(todayDataRaw)
        todayDataRaw.forEach { if (it.speed > maxSpeedKmh) maxSpeedKmh = it.speed }
    }

    // The distance runs over all days joined in order, so the jump between consecutive days is
    // included; the average speed takes each day's own distance over each day's own time.
    val totalDistance = calculateDistance(combinedPoints)
    // The stored maxSpeed is the largest raw speed multiplied by 3.6, and the same is done in
    // getYesterdayStats.
    return CustomRangeTrackResult(
        groupedPoints = groupedCoordinates,
        groupedSegments = groupedSegments,
        stats = TrackDetailedStats(
            count = combinedStepData.size,
            distance = totalDistance,
            avgSpeed = averageSpeed(combinedStepData, groupedCoordinates.values.sumOf { calculateDistance(it) }),
            maxSpeed = maxSpeedKmh * 3.6
        ),
        rawStepData = combinedStepData
    )
}
