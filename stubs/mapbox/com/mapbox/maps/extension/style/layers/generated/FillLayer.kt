// Stand-in for the Mapbox Maps SDK v11 style extension (not served): a fill layer and its DSL.
// Each setter keeps its value under the style-spec property name.
package com.mapbox.maps.extension.style.layers.generated

import com.mapbox.bindgen.Value
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.utils.ColorUtils

interface FillLayerDsl {
    fun fillColor(fillColor: String): FillLayer
    fun fillColor(fillColor: Int): FillLayer
    fun fillOpacity(fillOpacity: Double): FillLayer
}

class FillLayer(override val layerId: String, override val sourceId: String) : Layer(), FillLayerDsl {
    override fun getType(): String = "fill"

    override fun fillColor(fillColor: String): FillLayer = apply { setProperty("fill-color", Value(fillColor)) }

    override fun fillColor(fillColor: Int): FillLayer = fillColor(ColorUtils.colorToRgbaString(fillColor))

    override fun fillOpacity(fillOpacity: Double): FillLayer = apply { setProperty("fill-opacity", Value(fillOpacity)) }
}

fun fillLayer(layerId: String, sourceId: String, block: FillLayerDsl.() -> Unit): FillLayer =
    FillLayer(layerId, sourceId).apply(block)
