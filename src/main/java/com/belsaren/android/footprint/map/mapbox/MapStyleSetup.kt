package com.belsaren.android.footprint.map.mapbox

import androidx.compose.runtime.MutableState
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.Style
import mapstyle.MapStyleConfig

suspend fun applyMapStyleSetup(
    mapStyleConfig: MapStyleConfig,
    mapboxMap: MutableState<MapboxMap?>,
) {
    val map = mapboxMap.value ?: return
    // Setup runs through getStyle on the current style. Without a map nothing is applied.
    map.getStyle { style -> applyStyleConfig(mapStyleConfig, style) }
}

private fun applyStyleConfig(mapStyleConfig: MapStyleConfig, style: Style) {
    setupMapStyle(mapStyleConfig, style)
}
