/*
 * Restarts the photo load for a viewport. It cancels the running photo job, bumps photoTaskId,
 * starts a new load tagged with that id, and records the requested bounds, all in the shared
 * MapScreenState.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.mapscreen.MapScreenState

class PhotoViewportLoadAction(
    val west: Double,
    val east: Double,
    val south: Double,
    val north: Double,
    val width: Int,
    val height: Int,
    val mapState: MapScreenState,
    val coroutineScope: CoroutineScope
) : () -> Unit {

    override fun invoke() {
        mapState.photoLoadJob.value?.cancel()
        mapState.photoTaskId.value = mapState.photoTaskId.value + 1L
        // Arguments go south, north, west, east, which differs from the constructor's west, east,
        // south, north order.
        mapState.photoLoadJob.value = LifetimeTrackProcessor().executePhotoViewportLoad(
            mapState, mapState.photoTaskId.value, south, north, west, east, width, height, coroutineScope
        )
        // Bounds are stored as (lat, lng) pairs, min first, as the lifetime load stores its own.
        mapState.photoLoadedBounds.value = Pair(Pair(south, north), Pair(west, east))
    }
}
