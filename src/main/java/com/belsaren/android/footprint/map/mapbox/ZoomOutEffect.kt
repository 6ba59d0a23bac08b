/*
 * Eases the camera out by one zoom level whenever the trigger is positive. It sets only the zoom,
 * so the other camera fields stay as they are.
 */
package com.belsaren.android.footprint.map.mapbox

import androidx.compose.runtime.MutableState
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.plugin.animation.easeTo

internal suspend fun zoomOutEffect(
    zoomOutTrigger: Int,
    mapboxMap: MutableState<MapboxMap?>
) {
    val map = mapboxMap.value ?: return
    if (zoomOutTrigger > 0) {
        val state = map.cameraState
        // Floored at 0, so a zoom of 0.4 becomes 0 rather than -0.6.
        val optionsZoom = (state.zoom - 1.0).coerceAtLeast(0.0)
        val options = com.mapbox.maps.CameraOptions.Builder()
            .zoom(optionsZoom)
            .build()
        map.easeTo(options)
    }
}
