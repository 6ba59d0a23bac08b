/*
 * Builds the card figures for a day's records: each record is passed to addLatLngPoint to collect
 * points, the distance of those points feeds the average speed, and the top speed comes from the
 * raw records.
 */
package com.belsaren.android.footprint.data

import com.belsaren.android.footprint.addLatLngPoint
import com.belsaren.android.footprint.model.StepDataRealmModel
import geo.TrackPoint

suspend fun TrackDataProvider.getTodayStats(): TrackDataProvider.TrackDetailedStats = statsOf(getTodayTrackData())

/** The card's figures of a day's records (today's as getTodayTrackData gives them). */
fun TrackDataProvider.statsOf(records: List<StepDataRealmModel>): TrackDataProvider.TrackDetailedStats {
    val points = mutableListOf<TrackPoint>()
    records.forEach { record ->
        record.addLatLngPoint(TrackPoint.GeoPointFactory, record.longitude, points)
    }
    // The same distance is reused for avgSpeed, so the two figures always agree.
    val distance = calculateDistance(points)
    return TrackDataProvider.TrackDetailedStats(
        count = points.size,
        distance = distance,
        avgSpeed = averageSpeed(records, distance),
        maxSpeed = (records.maxOfOrNull { it.speed } ?: 0.0) * 3.6
    )
}
