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
) : () -> Any? {

    override fun invoke(): Any? {
        // Both branches start the same load; only variant 0 also records startMillis.
        when (variant) {
            0 -> {
                // The previous viewport load is cancelled first, so only the newest job keeps
                // running.
                mapState.dataSource?.cancel()
                // Pre-increment, so the job receives the new value: a lastSaveTime of 4 becomes 5,
                // and 5 is passed.
                val currentTime = ++mapState.lastSaveTime
                val job = coroutineScope.launch {
                    executeViewportLoadJob(
                        mapState, currentTime, maxLat, minLat, maxLng, minLng, zoom,
                        mapType, coroutineScope, locationRecorder, threshold
                    )
                }
                // The job is stored so the next invoke can cancel it.
                mapState.dataSource = job
                mapState.startMillis.value = System.currentTimeMillis()
                return Unit
            }
            else -> {
                mapState.dataSource?.cancel()
                val currentTime = ++mapState.lastSaveTime
                val job = coroutineScope.launch {
                    executeViewportLoadJob(
                        mapState, currentTime, maxLat, minLat, maxLng, minLng, zoom,
                        mapType, coroutineScope, locationRecorder, threshold
                    )
                }
                mapState.dataSource = job
                return Unit
            }
        }
    }
}
