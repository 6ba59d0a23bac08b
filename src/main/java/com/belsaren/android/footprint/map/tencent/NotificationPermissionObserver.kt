/*
 * Camera helpers for a TencentMap: one frames a list of points and one flies to a single
 * coordinate. When animated, they take a duration in milliseconds. Padding set on the map itself
 * lasts for later camera moves, so each path handles it on purpose.
 */
package com.belsaren.android.footprint.map.tencent

import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds

fun fitCamera(
    tencentMap: TencentMap,
    points: List<LatLng>,
    onNotification : Boolean = false,
    animate: Boolean = true,
    topPadding: Int = 400,
    norPadding: Int = 0,
    lifePadding: Int = 0,
    useCurrentZoom: Boolean = false
) {

    when {
        points.isEmpty() -> {
            return
        }
        points.size == 1 -> {
            val target = points.first()
            // A single point has no extent to fit, so the zoom is either kept or fixed at 17.
            // Bottom padding gains 200 when onNotification is true, so lifePadding 50 gives 250. A
            // failing setPadding is only printed, and the camera still moves.
            val clampedZoom = if (useCurrentZoom) tencentMap.cameraPosition.zoom else 17f
            try {
                tencentMap.setPadding(norPadding, topPadding, 200, if (onNotification) lifePadding + 200 else lifePadding)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val update = CameraUpdateFactory.newLatLngZoom(target, clampedZoom)
            if (animate) tencentMap.animateCamera(update, 300, null) else tencentMap.moveCamera(update)
            return
        }
        else -> {
            val nPadding = if (onNotification) lifePadding + 200 else lifePadding
            val builder = LatLngBounds.Builder()
            for (p in points) builder.include(p)
            val bounds = builder.build()
            // Map padding left by an earlier call is reset to zero, because this path passes its
            // padding through the update instead.
            tencentMap.setPadding(0, 0, 0, 0)
            val update = CameraUpdateFactory.newLatLngBoundsRect(bounds, norPadding, 200, topPadding, nPadding)
            if (animate) tencentMap.animateCamera(update, 300, null) else tencentMap.moveCamera(update)
        }
    }
}

fun animateTo(
    map: TencentMap,
    lat: Double,
    lng: Double,
    zoom: Float,
    duration: Long = 300,
    left: Int = 0,
    bottom: Int = 0
) {
    val target = LatLng(lat, lng)
    // When both values are zero, the map's padding is left as it was, so padding set by an earlier
    // fitCamera still applies.
    if (left != 0 || bottom != 0) {
        map.setPadding(left, 0, 0, bottom)
    }
    val update = CameraUpdateFactory.newLatLngZoom(target, zoom)
    map.animateCamera(update, duration, null)
}
