/*
 * Reloads today's track when a location is known and the map is at spacing 2, not expanded and not
 * clustered. Path points, route segments and the route list are replaced from the provider, and
 * the day card's figures are recomputed from today's data. showDayStats copies a stats object into
 * the three card fields.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import android.location.Location
import androidx.compose.runtime.MutableState
import app.mapscreen.MapScreenState
import com.belsaren.android.footprint.data.TrackDataProvider
import com.belsaren.android.footprint.data.statsOf

suspend fun refreshRouteOnLocation(
    currentLocation: MutableState<Location?>,
    state: MapScreenState,
    trackDataProvider: TrackDataProvider,
) {
    // No location yet means nothing to refresh.
    if (currentLocation.value == null) {
        return
    }

    val midGround = state.getSpacing() == 2 && !state.getExpanded() && !state.getClusterEnabled()
    if (midGround) {
        // 同时更新路径点和轨迹段数据
        val trackResult = trackDataProvider.getTodayTrackWithSegments()
        state.setPathPoints(ArrayList(trackResult.points))
        state.routeSegments.value = trackResult.segments
        val today = trackDataProvider.getTodayTrackData()
        state.setRouteList(today)
        // The today card's figures follow the points just loaded
        state.showDayStats(trackDataProvider.statsOf(today))
    }
}

/** The day card's figures: top speed, distance and average speed of the shown day. */
internal fun MapScreenState.showDayStats(stats: TrackDataProvider.TrackDetailedStats) {
    // The rotation field carries the top speed here.
    rotation.value = stats.maxSpeed
    trackDistance.value = stats.distance
    avgSpeed.value = stats.avgSpeed
}
