/*
 * Shows or clears a single focus marker for a stay point. A positive trigger with recorder markers
 * visible replaces any earlier marker with a red circle with a white rim, then animates the camera
 * to zoom 15 at that coordinate. Any other combination only clears the marker.
 */
package com.belsaren.android.footprint.map.mapbox

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.mapbox.geojson.Point
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.plugin.annotation.generated.CircleAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.CircleAnnotationOptions

/**
 * 聚焦停留点特效：focusStayTrigger 大于 0 且显示记录标记时，高亮停留点并将相机移到该处；否则清除高亮。
 */
suspend fun focusStayUpdate(
    focusStayCircleManager: CircleAnnotationManager?,
    focusStayTrigger: Int,
    showRecorderMarkers: Boolean,
    focusStayLng: Double,
    focusStayLat: Double,
    mapViewPaddingBottom: Int,
    mapboxMap: MutableState<MapboxMap?>,
    currentDetailPanelLeftPadding: State<Int>
) {
    // Without a manager there is nothing to draw or clear, so the call does nothing.
    val mgr = focusStayCircleManager ?: return
    if (focusStayTrigger > 0 && showRecorderMarkers) {
        // If the map is missing, the old marker stays in place, because this return comes before
        // the delete.
        val map = mapboxMap.value ?: return
        mgr.deleteAll()
        val circle = CircleAnnotationOptions()
            .withPoint(Point.fromLngLat(focusStayLng, focusStayLat))
            .withCircleRadius(6.0)
            .withCircleColor(0xffff0000.toInt())
            .withCircleOpacity(0.8)
            .withCircleStrokeWidth(1.0)
            .withCircleStrokeColor(0xffffffff.toInt())
        mgr.create(circle)
        val eff = currentDetailPanelLeftPadding.value
        // The current panel left padding and the caller's mapViewPaddingBottom are passed along
        // with the coordinate, at a fixed zoom.
        MapCameraHelper.animateCameraTo(map, focusStayLat, focusStayLng, 15.0, null, null, eff, mapViewPaddingBottom)
    } else {
        mgr.deleteAll()
    }
}
