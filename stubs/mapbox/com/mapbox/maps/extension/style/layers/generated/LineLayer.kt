// Stand-in for the Mapbox Maps SDK v11 style extension (not served): a line layer and its DSL.
// Each setter keeps its value under the style-spec property name.
package com.mapbox.maps.extension.style.layers.generated

import com.mapbox.bindgen.Value
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.utils.ColorUtils

interface LineLayerDsl {
    fun lineColor(lineColor: String): LineLayer
    fun lineColor(lineColor: Int): LineLayer
    fun lineWidth(lineWidth: Double): LineLayer
    fun lineOpacity(lineOpacity: Double): LineLayer
}

class LineLayer(override val layerId: String, override val sourceId: String) : Layer(), LineLayerDsl {
    override fun getType(): String = "line"

    override fun lineColor(lineColor: String): LineLayer = apply { setProperty("line-color", Value(lineColor)) }

    override fun lineColor(lineColor: Int): LineLayer = lineColor(ColorUtils.colorToRgbaString(lineColor))

    override fun lineWidth(lineWidth: Double): LineLayer = apply { setProperty("line-width", Value(lineWidth)) }

    override fun lineOpacity(lineOpacity: Double): LineLayer = apply { setProperty("line-opacity", Value(lineOpacity)) }
}

fun lineLayer(layerId: String, sourceId: String, block: LineLayerDsl.() -> Unit): LineLayer =
    LineLayer(layerId, sourceId).apply(block)
