// Stand-in for the Mapbox Maps SDK v11 (com.mapbox.maps.plugin.annotation.generated, not served):
// circle annotations, their options and their manager. Colours are kept as rgba() strings.
package com.mapbox.maps.plugin.annotation.generated

import com.mapbox.geojson.Point
import com.mapbox.maps.extension.style.utils.ColorUtils
import com.mapbox.maps.plugin.annotation.AnnotationManager
import com.mapbox.maps.plugin.annotation.AnnotationPlugin

class CircleAnnotationOptions {
    var point: Point? = null
    var circleRadius: Double? = null
    var circleColor: String? = null
    var circleOpacity: Double? = null
    var circleStrokeWidth: Double? = null
    var circleStrokeColor: String? = null

    fun withPoint(point: Point): CircleAnnotationOptions = apply { this.point = point }
    fun withCircleRadius(circleRadius: Double): CircleAnnotationOptions = apply { this.circleRadius = circleRadius }
    fun withCircleColor(circleColor: String): CircleAnnotationOptions = apply { this.circleColor = circleColor }
    fun withCircleColor(circleColor: Int): CircleAnnotationOptions = withCircleColor(ColorUtils.colorToRgbaString(circleColor))
    fun withCircleOpacity(circleOpacity: Double): CircleAnnotationOptions = apply { this.circleOpacity = circleOpacity }
    fun withCircleStrokeWidth(circleStrokeWidth: Double): CircleAnnotationOptions = apply { this.circleStrokeWidth = circleStrokeWidth }
    fun withCircleStrokeColor(circleStrokeColor: String): CircleAnnotationOptions = apply { this.circleStrokeColor = circleStrokeColor }
    fun withCircleStrokeColor(circleStrokeColor: Int): CircleAnnotationOptions =
        withCircleStrokeColor(ColorUtils.colorToRgbaString(circleStrokeColor))
}

/**
 * Without a point, creation fails here with IllegalArgumentException, where Mapbox throws
 * MapboxAnnotationException. Nothing is drawn: these fields only hold values, while Mapbox renders
 * each annotation on the map.
 */
class CircleAnnotation internal constructor(val id: Long, options: CircleAnnotationOptions) {
    var point: Point = requireNotNull(options.point) { "point is required" }
    var circleRadius: Double? = options.circleRadius
    var circleColorString: String? = options.circleColor
    var circleOpacity: Double? = options.circleOpacity
    var circleStrokeWidth: Double? = options.circleStrokeWidth
    var circleStrokeColorString: String? = options.circleStrokeColor
}

class CircleAnnotationManager internal constructor() : AnnotationManager<CircleAnnotation, CircleAnnotationOptions>() {
    override fun build(id: Long, option: CircleAnnotationOptions) = CircleAnnotation(id, option)
}

fun AnnotationPlugin.createCircleAnnotationManager(): CircleAnnotationManager =
    CircleAnnotationManager().also { it.plugin = this; managers.add(it) }
