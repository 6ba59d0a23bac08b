package com.belsaren.android.footprint.data

import com.belsaren.android.footprint.addLatLngPoint
import geo.TrackPoint

suspend fun TrackDataProvider.getTodayStats(): TrackDataProvider.TrackDetailedStats {
    val records = getTodayTrackData()
    val points = mutableListOf<TrackPoint>()
    records.forEach { record ->
        record.addLatLngPoint(TrackPoint.GeoPointFactory, record.longitude, points)
    }
    // stepCount is the number of points built, not of raw records; an empty day gives 0.0 speed.
    val distance = calculateDistance(points)
    return TrackDataProvider.TrackDetailedStats(
        count = points.size,
        distance = distance,
        avgSpeed = averageSpeed(records, distance),
        maxSpeed = (records.maxOfOrNull { it.speed } ?: 0.0) * 3.6
    )
}
