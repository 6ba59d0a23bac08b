package com.belsaren.android.footprint.map.mapbox

import androidx.compose.runtime.MutableState
import colorselect.ColorSelectLambda
import colorswatch.ColorSwatch
import swatchcolors.SwatchColors
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.Style

suspend fun applyProjectionTypeWhenReady(
    mapboxMap: MutableState<MapboxMap?>,
    projectionType: String,
) {
    val map = mapboxMap.value ?: return
    // The swatch is applied through getStyle so it targets the style currently on the map.
    map.getStyle { style -> applyProjectionType(projectionType, style) }
}

private fun applyProjectionType(projectionType: String, style: Style) {
    // Any value other than "globe" uses the flat swatch, the same choice loadMapStyle makes.
    val swatch = if (projectionType == "globe") {
        ColorSwatch(SwatchColors.globe)
    } else {
        ColorSwatch(SwatchColors.flat)
    }
    ColorSelectLambda.applyColorSwatch(style, swatch)
}
