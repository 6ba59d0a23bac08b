package com.belsaren.android.footprint.map.mapbox

import androidx.compose.runtime.MutableState
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.extension.style.layers.properties.generated.ProjectionName
import com.mapbox.maps.extension.style.projection.generated.projection
import com.mapbox.maps.extension.style.projection.generated.setProjection
import com.mapbox.maps.Style

suspend fun applyProjectionTypeWhenReady(
    mapboxMap: MutableState<MapboxMap?>,
    projectionType: String,
) {
    val map = mapboxMap.value ?: return
    // The projection is applied through getStyle so it targets the style currently on the map.
    map.getStyle { style -> applyProjectionType(projectionType, style) }
}

private fun applyProjectionType(projectionType: String, style: Style) {
    // Any value other than "globe" uses the flat (mercator) projection, the same choice loadMapStyle makes.
    val swatch = if (projectionType == "globe") {
        projection(ProjectionName.GLOBE)
    } else {
        projection(ProjectionName.MERCATOR)
    }
    style.setProjection(swatch)
}
