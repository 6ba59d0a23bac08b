// Stand-in for the Mapbox Maps SDK v11 style extension (not served): a circle layer and its DSL.
// Each setter keeps its value under the style-spec property name.
package com.mapbox.maps.extension.style.layers.generated

import com.mapbox.bindgen.Value
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.utils.ColorUtils

/**
 * Only five circle properties exist here, each taking a plain value; Mapbox's CircleLayerDsl also
 * has the other circle properties and Expression overloads.
 */
interface CircleLayerDsl {
    fun circleRadius(circleRadius: Double): CircleLayer
    fun circleColor(circleColor: String): CircleLayer
    fun circleColor(circleColor: Int): CircleLayer
    fun circleOpacity(circleOpacity: Double): CircleLayer
    fun circleStrokeWidth(circleStrokeWidth: Double): CircleLayer
}

class CircleLayer(override val layerId: String, override val sourceId: String) : Layer(), CircleLayerDsl {
    override fun getType(): String = "circle"

    override fun circleRadius(circleRadius: Double): CircleLayer = apply { setProperty("circle-radius", Value(circleRadius)) }

    override fun circleColor(circleColor: String): CircleLayer = apply { setProperty("circle-color", Value(circleColor)) }

    override fun circleColor(circleColor: Int): CircleLayer = circleColor(ColorUtils.colorToRgbaString(circleColor))

    override fun circleOpacity(circleOpacity: Double): CircleLayer = apply { setProperty("circle-opacity", Value(circleOpacity)) }

    override fun circleStrokeWidth(circleStrokeWidth: Double): CircleLayer =
        apply { setProperty("circle-stroke-width", Value(circleStrokeWidth)) }
}

fun circleLayer(layerId: String, sourceId: String, block: CircleLayerDsl.() -> Unit): CircleLayer =
    CircleLayer(layerId, sourceId).apply(block)
