// Stand-in for the Mapbox Maps SDK v11 (com.mapbox.maps.plugin.annotation.generated, not served):
// polyline annotations, their options and their manager. Colours are kept as rgba() strings.
package com.mapbox.maps.plugin.annotation.generated

import com.mapbox.geojson.Point
import com.mapbox.maps.extension.style.utils.ColorUtils
import com.mapbox.maps.plugin.annotation.AnnotationManager
import com.mapbox.maps.plugin.annotation.AnnotationPlugin

class PolylineAnnotationOptions {
    var points: List<Point>? = null
    var lineWidth: Double? = null
    var lineColor: String? = null
    var lineOpacity: Double? = null

    fun withPoints(points: List<Point>): PolylineAnnotationOptions = apply { this.points = points }
    fun withLineWidth(lineWidth: Double): PolylineAnnotationOptions = apply { this.lineWidth = lineWidth }
    fun withLineColor(lineColor: String): PolylineAnnotationOptions = apply { this.lineColor = lineColor }
    fun withLineColor(lineColor: Int): PolylineAnnotationOptions = withLineColor(ColorUtils.colorToRgbaString(lineColor))
    fun withLineOpacity(lineOpacity: Double): PolylineAnnotationOptions = apply { this.lineOpacity = lineOpacity }
}

/**
 * Null points give IllegalArgumentException here, not Mapbox's MapboxAnnotationException. The list
 * is kept as given, and nothing is drawn on the map.
 */
class PolylineAnnotation internal constructor(val id: Long, options: PolylineAnnotationOptions) {
    var points: List<Point> = requireNotNull(options.points) { "points are required" }
    var lineWidth: Double? = options.lineWidth
    var lineColorString: String? = options.lineColor
    var lineOpacity: Double? = options.lineOpacity
}

class PolylineAnnotationManager internal constructor() : AnnotationManager<PolylineAnnotation, PolylineAnnotationOptions>() {
    override fun build(id: Long, option: PolylineAnnotationOptions) = PolylineAnnotation(id, option)
}

fun AnnotationPlugin.createPolylineAnnotationManager(): PolylineAnnotationManager =
    PolylineAnnotationManager().also { it.plugin = this; managers.add(it) }
