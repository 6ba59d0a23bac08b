/*
 * Collects the location manager's isClientMode flow with StopRunningOnIdleCollector, suspending
 * until that flow completes or the calling coroutine is cancelled.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import app.mapscreen.MapScreenState
import com.belsaren.android.footprint.location.LocationManager2
import kotlinx.coroutines.Job

suspend fun watchIdleTimeout(
    locationManager: LocationManager2,
    state: MapScreenState,
    stopRunning: () -> Job
) {
    locationManager.isClientMode
        .collect(StopRunningOnIdleCollector(state, stopRunning))
}
