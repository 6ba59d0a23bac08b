/*
 * Restarts the viewport track load. It cancels the previous job held in MapScreenState, increments
 * viewportTaskId, and launches executeViewportLoad with the new id, bounds, threshold, zoom and
 * map type. The variant only decides whether the start time is also stamped.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import com.belsaren.android.footprint.location.LocationDataRecorder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.mapscreen.MapScreenState

class ViewportLoadAction(
    val minLat: Double,
    val maxLat: Double,
    val minLng: Double,
    val maxLng: Double,
    val zoom: Int,
    val mapType: Int,
    val threshold: Double,
    val mapState: MapScreenState,
    val coroutineScope: CoroutineScope,
    val locationRecorder: LocationDataRecorder,
    val variant: Int
) : () -> Unit {

    override fun invoke() {
        // Variant 0 and every other value run the same cancel, increment and launch steps, and
        // only variant 0 then records startMillis.
        when (variant) {
            0 -> {
                mapState.viewportLoadJob.value?.cancel()
                mapState.viewportTaskId.value = mapState.viewportTaskId.value + 1L
                // Bounds are passed longitude first (minLng, maxLng, minLat, maxLat), unlike the
                // constructor's latitude-first order.
                mapState.viewportLoadJob.value = LifetimeTrackProcessor().executeViewportLoad(
                    mapState, mapState.viewportTaskId.value, minLng, maxLng, minLat, maxLat, threshold,
                    zoom, mapType, coroutineScope, locationRecorder
                )
                // Set after executeViewportLoad returns, so it marks when the load was started,
                // not when it finished.
                mapState.startMillis.value = System.currentTimeMillis()
            }
            else -> {
                mapState.viewportLoadJob.value?.cancel()
                mapState.viewportTaskId.value = mapState.viewportTaskId.value + 1L
                mapState.viewportLoadJob.value = LifetimeTrackProcessor().executeViewportLoad(
                    mapState, mapState.viewportTaskId.value, minLng, maxLng, minLat, maxLat, threshold,
                    zoom, mapType, coroutineScope, locationRecorder
                )
            }
        }
    }
}
