package com.belsaren.android.footprint.ui.components.mapScreen

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.mapscreen.MapScreenState

class PhotoViewportLoadAction(
    val minLat: Double,
    val minLng: Double,
    val maxLat: Double,
    val maxLng: Double,
    val zoom: Int,
    val mapType: Int,
    val mapState: MapScreenState,
    val coroutineScope: CoroutineScope
) : () -> Any? {

    override fun invoke(): Any? {
        // Any earlier photo load is cancelled before a new one starts.
        mapState.fixedStep.value?.cancel()
        val newStartTime = mapState.getStartTime() + 1L
        mapState.startTime.value = newStartTime
        // The value is re-read after the write and captured by the job below.
        val currentStartTime = mapState.getStartTime()
        // This runs on Dispatchers.Default, off the caller's dispatcher.
        val job = coroutineScope.launch(Dispatchers.Default) {
            photoViewportLoadJob(
                mapState, currentStartTime, minLng, minLat, maxLng, maxLat,
                zoom, mapType
            )
        }
        mapState.fixedStep.value = job
        // Bounds are stored as (lat, lng) pairs with min first, although the job above takes lng
        // before lat.
        val min = Pair(minLat, minLng)
        val max = Pair(maxLat, maxLng)
        mapState.dragTarget.value = Pair(min, max)
        return Unit
    }
}
