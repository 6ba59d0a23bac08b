/*
 * While the state is expanded and hidden and a positive running start time is set, it fetches the
 * track from that start to the current time in seconds once a second.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import app.mapscreen.MapScreenState
import com.belsaren.android.footprint.data.TrackDataProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

suspend fun pollRunningTrack(
    scope: CoroutineScope,
    state: MapScreenState,
    trackDataProvider: TrackDataProvider
) {
    if (!state.expanded.value || !state.hidden.value) return
    if (state.runningStartTime.value <= 0) return
    // Reload the running track once a second while the scope is active
    while (scope.isActive) {
        val endTime = System.currentTimeMillis() / 1000
        var newTrackPoints = trackDataProvider.getRunningSessionTrack(state.runningStartTime.value, endTime)
        // The path is replaced only when the point count changed or the path is still empty, so a
        // result with the same length causes no state write.
        if (newTrackPoints.size != state.pathPoints.value.orEmpty().size || state.pathPoints.value.orEmpty().isEmpty() ) state.pathPoints.value = ArrayList(newTrackPoints)
        delay(1000L)
    }
}
