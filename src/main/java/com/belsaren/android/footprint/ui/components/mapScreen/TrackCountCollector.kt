/*
 * Collects the dataUpdated flow of the bleCollector held at call time with a RouteCollector, so
 * each update reloads today's track. It never returns normally, hence Nothing.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import app.mapscreen.MapScreenState
import com.belsaren.android.footprint.data.TrackDataProvider
import com.belsaren.android.footprint.location.LocationManager2

suspend fun trackCountCollector(
    locationManager: LocationManager2,
    state: MapScreenState,
    trackDataProvider: TrackDataProvider,
): Nothing = locationManager.bleCollector.value
    .dataUpdated.collect(
        collector = RouteCollector(state, trackDataProvider)
    )
