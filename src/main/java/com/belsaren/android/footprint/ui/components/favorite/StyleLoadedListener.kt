package com.belsaren.android.footprint.ui.components.favorite

import com.mapbox.geojson.Point
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.Style

/**
 * StyleLoadedListener
 *
 * Runs once the map style has loaded. A [mode] of 0 expects a [MapboxMap]
 * as [target]; any other value expects a [Point].
 */
class StyleLoadedListener(
    private val target: Any?,
    private val zoom: Float,
    private val mode: Int
) : Style.OnStyleLoaded {

    /**
     * The cast throws if target is null or does not match the type that mode expects.
     */
    override fun onStyleLoaded(style: Style) {
        when (mode) {
            0 -> {
                val center = (target as MapboxMap).cameraState.center
                updateRangeCircle(style, center.latitude(), center.longitude(), zoom.toDouble())
            }

            else -> {
                val point = target as Point
                // Latitude and longitude are read by name and passed latitude first, unlike
                // Point's own longitude-first order.
                updateRangeCircle(
                    style,
                    point.latitude(),
                    point.longitude(),
                    zoom.toDouble()
                )
            }
        }
    }
}
