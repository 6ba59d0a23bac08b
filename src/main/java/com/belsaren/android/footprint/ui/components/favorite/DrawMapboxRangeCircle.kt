/*
 * Redraws the range circle at the map's current camera center once the style is available; does
 * nothing while no map is held.
 */
package com.belsaren.android.footprint.ui.components.favorite

import androidx.compose.runtime.MutableState
import com.mapbox.maps.MapboxMap

suspend fun drawMapboxRangeCircle(mapboxMap: MutableState<MapboxMap?>, radius: Float) {
    val map = mapboxMap.value ?: return
    map.getStyle { style ->
        val center = map.cameraState.center
        updateRangeCircle(style, center.latitude(), center.longitude(), radius.toDouble())
    }
}
