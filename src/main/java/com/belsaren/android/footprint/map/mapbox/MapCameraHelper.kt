/*
 * Moves a Mapbox camera with animation in two ways. fitPoints eases the camera so a list of points
 * fits inside padded screen edges. animateCameraTo flies to one coordinate at a given zoom.
 * fitPoints builds its padding from the inset arguments, adding room at the bottom when a sheet is
 * shown. It then either recentres a lone point at the current zoom or has the map compute a camera
 * that frames every point, capped at zoom 17 for a single point in mode 0.
 */
package com.belsaren.android.footprint.map.mapbox

import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.plugin.animation.easeTo
import com.mapbox.maps.plugin.animation.flyTo

object MapCameraHelper {

    /**
     * 自适应多点视野
     */
    fun fitPoints(
        map: MapboxMap,
        points: List<Point>,
        hasSheet: Boolean,
        topInset: Int = 400,
        leftInset: Int = 200,
        bottomBase: Int,
        rightInset: Int? = 200,
        zoomMode: Int = 0,
        pitchParam: Double? = null
    ) {
        // An empty list leaves the camera untouched; no animation starts.
        if (points.isEmpty()) return

        var bottom = bottomBase.toDouble()
        // The sheet adds 300 to the bottom padding: a bottomBase of 100 becomes 400 with a sheet
        // and stays 100 without one.
        if (hasSheet) bottom += 300.0

        // A null pitchParam keeps the map's current pitch, so fitting does not change the tilt.
        val pitch = pitchParam ?: map.cameraState.pitch

        // EdgeInsets takes top, left, bottom, right in that order; a null rightInset falls back to
        // 200, the same as its default.
        val padding = EdgeInsets(
            topInset.toDouble(),
            leftInset.toDouble(),
            bottom,
            (rightInset ?: 200).toDouble()
        )

        // 单点且 zoomMode 为 0 时，按最大缩放 17 适配
        val targetZoom = when {
            // Only a single point with zoomMode 0 gets a zoom cap. Every other case leaves
            // targetZoom null, which sends several points to an uncapped fit and a lone point in
            // any other mode to the branch below.
            points.size == 1 -> {
                when (zoomMode) {
                    0 -> 17.0
                    else -> null
                }
            }
            else -> null
        }

        when {
            points.size == 1 && targetZoom == null -> {
                // A lone point in a non-zero mode is recentred at the zoom the camera already has,
                // so only centre, bearing and pitch change.
                val current = map.cameraState.zoom
                val cameraOptions = CameraOptions.Builder()
                    .center(points.first())
                    .padding(padding)
                    .bearing(0.0)
                    .pitch(pitch)
                    .apply {
                        if (zoomMode == 0) {
                            zoom(17.0)
                        } else if (current >= 17.0) zoom(current) else zoom(current)
                    }
                    .build()
                map.easeTo(cameraOptions)
            }

            else -> {
                val cameraOptionsBase = CameraOptions.Builder()
                    .bearing(0.0)
                    .pitch(pitch)
                    .build()

                // Mapbox computes a centre and zoom that fit all points inside the padding at the
                // given bearing and pitch. A maxZoom of 17 stops a single point from zooming in
                // further, and null sets no limit.
                val cameraOptions = map.cameraForCoordinates(
                    coordinates = points,
                    camera = cameraOptionsBase,
                    coordinatesPadding = padding,
                    maxZoom = targetZoom,
                    offset = null
                )
                map.easeTo(cameraOptions)
            }
        }
    }

    /**
     * 通用飞行动画相机移动
     */
    fun animateCameraTo(
        map: MapboxMap,
        lat: Double,
        lng: Double,
        zoom: Double,
        bearing: Double? = 0.0,
        pitch: Double? = 0.0,
        paddingLeft: Int = 0,
        paddingBottom: Int = 0
    ) {
        // Point.fromLngLat takes longitude first, so the lat and lng arguments are passed in
        // reverse order.
        val point = Point.fromLngLat(lng, lat)
        // Only left and bottom padding can be set and top and right stay 0, which moves the target
        // point right and up within the viewport.
        val padding = EdgeInsets(0.0, paddingLeft.toDouble(), paddingBottom.toDouble(), 0.0)

        val cameraOptions = CameraOptions.Builder()
            .center(point)
            .zoom(zoom)
            .padding(padding)
            .bearing(bearing)
            .pitch(pitch)
            .build()

        // flyTo animates along a zoom-out-and-in path, unlike the direct easeTo used by fitPoints;
        // a null bearing or pitch is left unset in the options.
        map.flyTo(cameraOptions)
    }
}
