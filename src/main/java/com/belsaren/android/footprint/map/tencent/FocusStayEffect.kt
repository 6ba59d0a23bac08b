/*
 * Marks a stay location when focusStayTrigger is positive and recorder markers are shown. Any
 * earlier circle and marker are removed, a circle is drawn at the converted position, and the
 * camera moves there at zoom 15 with zero duration. In every other case both overlays are removed
 * and their states are set to null. The circle state lasts between calls, so each new focus
 * replaces the previous one.
 */
package com.belsaren.android.footprint.map.tencent

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.browser.CoordinateConverter
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.model.Circle
import com.tencent.tencentmap.mapsdk.maps.model.CircleOptions
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import com.tencent.tencentmap.mapsdk.maps.model.Marker

/** 聚焦到停留位置并用圆圈标出 */
internal suspend fun focusStayEffect(
    focusStayTrigger: Int,
    showRecorderMarkers: Boolean,
    focusStayLng: Double,
    focusStayLat: Double,
    mapViewPaddingBottom: Int,
    tencentMap: MutableState<TencentMap?>,
    focusStayCircle: MutableState<Circle?>,
    focusStayMarker: MutableState<Marker?>,
    currentDetailPanelLeftPadding: State<Int>
) {
    val map = tencentMap.value ?: return
    val shouldFocus = focusStayTrigger > 0 && showRecorderMarkers
    if (shouldFocus) {
        // Removing the old circle first keeps at most one circle on the map when the trigger fires
        // again.
        focusStayCircle.value?.remove()
        focusStayMarker.value?.remove()
        val (gx, gy) = CoordinateConverter.convert(focusStayLng, focusStayLat)
        val latLng = LatLng(gy, gx)
        focusStayCircle.value = map.addCircle(
            com.tencent.tencentmap.mapsdk.maps.model.CircleOptions()
                .center(latLng)
                .radius(30.0)
                .fillColor(0x33FF0000.toInt())
                .strokeColor(0xFFFF0000.toInt())
                .strokeWidth(3f)
        )
        // Both the detail panel's left padding and the map view's bottom padding are passed to
        // animateTo together with zero duration.
        animateTo(
            map = map,
            lat = gy,
            lng = gx,
            zoom = 15f,
            duration = 0,
            left = currentDetailPanelLeftPadding.value,
            bottom = mapViewPaddingBottom
        )
    } else {
        focusStayCircle.value?.remove()
        focusStayMarker.value?.remove()
        focusStayCircle.value = null
        focusStayMarker.value = null
    }
}
