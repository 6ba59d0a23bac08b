/*
 * Sets the camera pitch from two display flags: it goes flat at once when recorder markers show,
 * eases flat when the today card is hidden, and otherwise tilts to 60 degrees after a 600 ms
 * pause.
 */
package com.belsaren.android.footprint.map.mapbox

import androidx.compose.runtime.MutableState
import com.mapbox.maps.plugin.animation.easeTo
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapboxMap
import kotlinx.coroutines.delay

suspend fun applyCameraPitch(
    showRecorderMarkers: Boolean,
    showTodayHomeCard: Boolean,
    mapboxMap: MutableState<MapboxMap?>,
) {
    val map = mapboxMap.value ?: return

    if (showRecorderMarkers) {
        // setCamera jumps without animation, and this branch wins even when showTodayHomeCard is
        // true.
        map.setCamera(
            CameraOptions.Builder()
                .pitch(0.0)
                .build()
        )
    } else if (!showTodayHomeCard) {
        map.easeTo(CameraOptions.Builder()
                .pitch(0.0)
                .build()
        )
    } else {
        delay(600L)
        map.easeTo(CameraOptions.Builder()
                .pitch(60.0)
                .build()
        )
    }
}
