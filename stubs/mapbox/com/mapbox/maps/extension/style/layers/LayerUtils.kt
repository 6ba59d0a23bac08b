// Stand-in for the Mapbox Maps SDK v11 style extension (not served): adding and finding layers.
package com.mapbox.maps.extension.style.layers

import com.mapbox.maps.MapboxLogger
import com.mapbox.maps.Style

/** Adds the layer on top; throws MapboxStyleException if its id is taken. */
fun Style.addLayer(layer: Layer) = addLayerObject(layer, null)

/** Adds the layer just below [below] (on top when null); throws if [below] is not in the style. */
fun Style.addLayerBelow(layer: Layer, below: String?) = addLayerObject(layer, below)

fun Style.getLayer(layerId: String): Layer? = layers.firstOrNull { it.layerId == layerId }

inline fun <reified T : Layer> Style.getLayerAs(layerId: String): T? {
    val layer = getLayer(layerId)
    if (layer !is T) {
        MapboxLogger.logW("StyleLayerPlugin", "Given layerId = $layerId is not requested type in Layer")
        return null
    }
    return layer
}
