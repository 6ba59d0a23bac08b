/*
 * Collects a flow of Ints. On each emission it repeats the today-track reload that the location
 * refresh uses, under the same condition: spacing 2, not expanded and not clustered. The emitted
 * value itself is ignored, so each emission only acts as a trigger.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import app.mapscreen.MapScreenState
import com.belsaren.android.footprint.data.TrackDataProvider
import com.belsaren.android.footprint.data.statsOf
import kotlinx.coroutines.flow.FlowCollector

class RouteCollector (
    private val state: MapScreenState,
    private val trackDataProvider: TrackDataProvider,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        val midGround = state.getSpacing() == 2 && !state.getExpanded() && !state.getClusterEnabled()
        if (midGround) {
            // 同时更新路径点和轨迹段数据
            val trackResult = trackDataProvider.getTodayTrackWithSegments()
            // The points are copied into a new ArrayList before being stored in state.
            state.setPathPoints(ArrayList(trackResult.points))
            state.routeSegments.value = trackResult.segments
            val today = trackDataProvider.getTodayTrackData()
            state.setRouteList(today)
            // The today card's figures follow the points just loaded
            state.showDayStats(trackDataProvider.statsOf(today))
        }
    }
}
