/*
 * Applies a MapStyleConfig's POI and building visibility switches to a style, either to the map's
 * current style through getStyle or to a given style directly; loadMapStyle also calls
 * setupMapStyle.
 */
package com.belsaren.android.footprint.map.mapbox

import androidx.compose.runtime.MutableState
import com.mapbox.maps.MapboxMap
import com.mapbox.bindgen.Value
import com.mapbox.maps.Style
import mapstyle.MapStyleConfig

suspend fun applyMapStyleSetup(
    mapStyleConfig: MapStyleConfig,
    mapboxMap: MutableState<MapboxMap?>,
) {
    val map = mapboxMap.value ?: return
    map.getStyle { style -> applyStyleConfig(mapStyleConfig, style) }
}

private fun applyStyleConfig(mapStyleConfig: MapStyleConfig, style: Style) {
    setupMapStyle(mapStyleConfig, style)
}

/**
 * Shows or hides the style's POI label layers and building layers by the config's switches
 * (layer ids containing "poi" / "building").
 */
fun setupMapStyle(mapStyleConfig: MapStyleConfig, style: Style) {
    for (layer in style.styleLayers) {
        val visible = when {
            layer.id.contains("poi") -> mapStyleConfig.poisEnabled
            // A layer id containing both "poi" and "building" follows poisEnabled, since the poi
            // check comes first.
            layer.id.contains("building") -> mapStyleConfig.building3dEffectEnable
            else -> continue
        }
        style.setStyleLayerProperty(layer.id, "visibility", Value(if (visible) "visible" else "none"))
    }
}
