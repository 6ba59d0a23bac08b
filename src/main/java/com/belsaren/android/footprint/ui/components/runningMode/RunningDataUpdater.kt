/*
 * Recomputes a running session's live stats from the track points recorded between startTime and
 * now, writes them into the caller's state holders, and saves them from time to time. Every call
 * refreshes the on-screen point count, distance and average speed. The onDataUpdate callback and
 * the database write run only when forced or after at least 10 new points. Times are whole epoch
 * seconds.
 */
package com.belsaren.android.footprint.ui.components.runningMode

import com.belsaren.android.footprint.Manager.updateRunningSession
import android.content.Context
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableIntState
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.data.TrackDataProvider

internal suspend fun updateRunningData(
    force: Boolean,
    startTime: Long,
    sessionId: Long,
    context: Context,
    onDataUpdate: ((distance: Double, pointCount: Int) -> Unit)?,
    pointCount: MutableIntState,
    distance: MutableDoubleState,
    speed: MutableDoubleState,
    lastUpdatePointCount: MutableIntState,
) {
    // Without a positive start time and session id, nothing is read, set or saved, and the state
    // holders keep their old values.
    if (startTime <= 0 || sessionId <= 0) return

    val currentTime = System.currentTimeMillis() / 1000
    val trackPoints = TrackDataProvider.getInstance(context)
        .getRunningSessionTrackData(startTime, currentTime)

    val count = trackPoints.size
    pointCount.intValue = count

    var calculatedDistance = 0.0
    var maxSpeed = 0.0
    var maxAltitude = Double.NEGATIVE_INFINITY
    var totalAltitude = 0.0

    // Each segment distance needs the previous point, so index 0 adds only its speed and altitude.
    trackPoints.forEachIndexed { index, point ->
        if (index > 0) {
            // Haversine distance to the previous point in meters; jumps of 10 km or more are ignored
            val prev = trackPoints[index - 1]
            val lat1 = prev.latitude
            val lon1 = prev.longitude
            val lat2 = point.latitude
            val lon2 = point.longitude

            val R = 6371000.0
            val dLat = Math.toRadians(lat2 - lat1)
            val dLon = Math.toRadians(lon2 - lon1)
            val a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                    Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                    Math.sin(dLon / 2) * Math.sin(dLon / 2)
            val c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))
            val segmentDistance = R * c
            if (segmentDistance < 10000) {
                calculatedDistance += segmentDistance
            }
        }

        // Multiplying by 3.6 turns m/s into km/h. maxSpeed is the fastest single reading, unlike
        // the average speed shown on screen.
        val currentSpeed = point.speed * 3.6
        if (currentSpeed > maxSpeed) maxSpeed = currentSpeed
        if (point.altitude > maxAltitude) maxAltitude = point.altitude
        totalAltitude += point.altitude
    }

    distance.doubleValue = calculatedDistance

    // With no points, the max altitude falls back to 0 before saving instead of staying at
    // negative infinity.
    if (maxAltitude == Double.NEGATIVE_INFINITY) maxAltitude = 0.0
    val avgAltitude = if (count > 0) totalAltitude / count else 0.0

    val durationSeconds = if (currentTime >= startTime) currentTime - startTime else 0L
    // Average speed is total distance over wall-clock duration: 1500 m over 600 s is 1.5 km /
    // 0.1667 h = 9 km/h.
    speed.doubleValue = if (durationSeconds > 0) {
        (calculatedDistance / 1000) / (durationSeconds / 3600.0)
    } else {
        0.0
    }

    // Example: the last save was at 20 points, so 29 points skips the save and 30 points saves and
    // moves the mark to 30.
    val shouldUpdate = force || (count - lastUpdatePointCount.intValue) >= 10
    if (!shouldUpdate) return

    lastUpdatePointCount.intValue = count
    onDataUpdate?.invoke(calculatedDistance, count)

    // endTime is set to now on each save, so the stored end of the session moves forward with
    // every write.
    RealmModelManager.getInstance().updateRunningSession(
        sessionId = sessionId,
        endTime = currentTime,
        distance = calculatedDistance,
        pointCount = count,
        maxSpeed = maxSpeed,
        maxAltitude = maxAltitude,
        avgAltitude = avgAltitude
    )
    println("Running session updated(force=$force): id=$sessionId, distance=$calculatedDistance, count=$count")

}
