/*
 * Eases the map camera back to bearing 0 and pitch 0 when asked, if a map exists.
 */
package com.belsaren.android.footprint.map.mapbox

import androidx.compose.runtime.MutableState
import com.mapbox.maps.plugin.animation.easeTo
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapboxMap

suspend fun resetCameraBearing(
    resetCameraTrigger: Int,
    mapboxMap: MutableState<MapboxMap?>,
) {
    val map = mapboxMap.value ?: return

    // A trigger of 0 or less leaves the camera unchanged.
    if (resetCameraTrigger > 0) {
        map.easeTo(CameraOptions.Builder()
                .bearing(0.0)
                .pitch(0.0)
                .build()
        )
    }
}
