// Stand-in for the Mapbox Maps SDK v11 (com.mapbox.maps.plugin.annotation.generated, not served):
// point (icon) annotations, their options and their manager.
package com.mapbox.maps.plugin.annotation.generated

import com.mapbox.geojson.Point
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import com.mapbox.maps.plugin.annotation.AnnotationManager
import com.mapbox.maps.plugin.annotation.AnnotationPlugin

class PointAnnotationOptions {
    var point: Point? = null
    var iconImage: String? = null
    var iconAnchor: IconAnchor? = null
    var iconSize: Double? = null

    fun withPoint(point: Point): PointAnnotationOptions = apply { this.point = point }
    fun withIconImage(iconImage: String): PointAnnotationOptions = apply { this.iconImage = iconImage }
    fun withIconAnchor(iconAnchor: IconAnchor): PointAnnotationOptions = apply { this.iconAnchor = iconAnchor }
    fun withIconSize(iconSize: Double): PointAnnotationOptions = apply { this.iconSize = iconSize }
}

/**
 * A missing point gives IllegalArgumentException here, where Mapbox throws
 * MapboxAnnotationException. The options keep only the icon image, anchor and size, far fewer than
 * Mapbox's.
 */
class PointAnnotation internal constructor(val id: Long, options: PointAnnotationOptions) {
    var point: Point = requireNotNull(options.point) { "point is required" }
    var iconImage: String? = options.iconImage
    var iconAnchor: IconAnchor? = options.iconAnchor
    var iconSize: Double? = options.iconSize
}

class PointAnnotationManager internal constructor() : AnnotationManager<PointAnnotation, PointAnnotationOptions>() {
    override fun build(id: Long, option: PointAnnotationOptions) = PointAnnotation(id, option)
}

fun AnnotationPlugin.createPointAnnotationManager(): PointAnnotationManager =
    PointAnnotationManager().also { it.plugin = this; managers.add(it) }
