/*
 * Turns the day's raw recorded points into drawable tracks, one per move entry, by taking the
 * points whose time falls inside that move's start-to-end window. The result is handed to the
 * callback. Every path calls the callback exactly once, with an empty list when there are no raw
 * points.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.model.StepDataRealmModel
import track.RecorderTrack
import geo.TrackPoint

fun buildRecorderTracks(
    dailyRawPoints: MutableState<List<StepDataRealmModel>>,
    tripEntries: MutableState<List<TripEntry>>,
    onRecorderTracksChanged: (List<RecorderTrack>) -> Unit
) {
    val rawPoints = dailyRawPoints.value
    if (rawPoints.isEmpty()) {
        onRecorderTracksChanged(emptyList())
        return
    }

    val entries = tripEntries.value
    val tracks = entries.mapNotNull { entry ->
        val m = entry as? TripEntry.Move ?: return@mapNotNull null
        // Both bounds are inclusive, so a point timed at a second shared by two adjacent moves
        // goes into both segments.
        val segPoints = rawPoints.filter { it.dataTime in m.startSec..m.endSec }
        // Moves with fewer than two points are dropped, since one point cannot form a line.
        if (segPoints.size < 2) return@mapNotNull null
        RecorderTrack(
            id = "segment_${m.startSec}",
            pathPoints = segPoints.map { TrackPoint(lng = it.longitude, lat = it.latitude) },
            transportMode = m.transportMode
        )
    }
    // No move segment had enough points: draw all of the day's points as one track
    val final = if (tracks.isEmpty() && rawPoints.size >= 2) {
        listOf(
            RecorderTrack(
                id = "segment_fallback",
                pathPoints = rawPoints.map { TrackPoint(lng = it.longitude, lat = it.latitude) },
                transportMode = TransportMode.UNKNOWN
            )
        )
    } else {
        tracks
    }
    onRecorderTracksChanged(final)
}
