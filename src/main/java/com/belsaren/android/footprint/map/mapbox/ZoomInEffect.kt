/*
 * Eases the camera in by one zoom level whenever the trigger is positive. It sets only the zoom,
 * so the center and bearing stay as they are.
 */
package com.belsaren.android.footprint.map.mapbox

import androidx.compose.runtime.MutableState
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.plugin.animation.easeTo

internal suspend fun zoomInEffect(
    zoomInTrigger: Int,
    mapboxMap: MutableState<MapboxMap?>
) {
    val map = mapboxMap.value ?: return
    if (zoomInTrigger > 0) {
        val state = map.cameraState
        // Capped at 22, so a zoom of 21.6 becomes 22 rather than 22.6.
        val optionsZoom = (state.zoom + 1.0).coerceAtMost(22.0)
        val options = com.mapbox.maps.CameraOptions.Builder()
            .zoom(optionsZoom)
            .build()
        map.easeTo(options)
    }
}
