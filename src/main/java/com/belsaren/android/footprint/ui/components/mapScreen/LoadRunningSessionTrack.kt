/*
 * Loads the stored track between the last load time and the last sync time into the path points,
 * then chooses the point-drawing animation from whether any points came back.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import app.mapscreen.MapScreenState
import com.belsaren.android.footprint.data.TrackDataProvider

suspend fun loadRunningSessionTrack(
    state: MapScreenState,
    trackDataProvider: TrackDataProvider
) {
    if (!state.expanded.value || state.hidden.value) return
    // A non-positive time on either side is treated as having no range to query, so the path is
    // cleared and the provider is not called.
    if (state.lastLoadTime.value <= 0 || state.lastSyncTime.value <= 0) {
        state.pathPoints.value = arrayListOf()
        if (state.hidden.value) state.animationType.value = TrackUtils.DrawPointAnimationType.FOLLOW_MODE
        return
    }
    val pathPoints = trackDataProvider.getRunningSessionTrack(
        state.lastLoadTime.value,
        state.lastSyncTime.value
    )
    state.pathPoints.value = ArrayList(pathPoints)
    println("Loaded ${state.pathPoints.value.orEmpty().size} track points for running session: ${state.lastLoadTime.value} - ${state.lastSyncTime.value}")
    // Any loaded point switches drawing to the scale animation.
    if (!state.pathPoints.value.orEmpty().isEmpty()) {
        state.animationType.value = TrackUtils.DrawPointAnimationType.SCALE_MODE
    } else {
        if (state.hidden.value) state.animationType.value = TrackUtils.DrawPointAnimationType.FOLLOW_MODE
    }
}
