package com.belsaren.android.footprint.ui.components.mapScreen

import app.mapscreen.MapScreenState
import com.belsaren.android.footprint.data.TrackDataProvider

suspend fun loadRunningSessionTrack(
    state: MapScreenState,
    trackDataProvider: TrackDataProvider
) {
    if (!state.expanded || state.hidden) return
    // A zero or negative bound means no range is known, so the track is cleared instead of
    // queried.
    if (state.lastLoadTime <= 0 || state.lastSyncTime <= 0) {
        state.pathPoints = arrayListOf()
        if (state.hidden) state.animationType = TrackUtils.DrawPointAnimationType.FOLLOW_MODE
        return
    }
    val pathPoints = trackDataProvider.getRunningSessionTrack(
        state.lastLoadTime,
        state.lastSyncTime
    )
    // Copied into a new ArrayList, so the state holds its own list.
    state.pathPoints = ArrayList(pathPoints)
    println("Loaded ${state.pathPoints.size} track points for running session: ${state.lastLoadTime} - ${state.lastSyncTime}")
    if (!state.pathPoints.isEmpty()) {
        state.animationType = TrackUtils.DrawPointAnimationType.SCALE_MODE
    } else {
        if (state.hidden) state.animationType = TrackUtils.DrawPointAnimationType.FOLLOW_MODE
    }
}
