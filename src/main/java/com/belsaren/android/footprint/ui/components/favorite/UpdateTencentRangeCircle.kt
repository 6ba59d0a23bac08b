/*
 * Keeps one range circle on the Tencent map. The first call adds it with a blue translucent fill
 * and a solid outline, and later calls move and resize that same circle. The circle is kept in the
 * shared state, so callers must pass the same state each time or a duplicate circle is drawn.
 */
package com.belsaren.android.footprint.ui.components.favorite

import androidx.compose.runtime.MutableState
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.model.Circle
import com.tencent.tencentmap.mapsdk.maps.model.CircleOptions
import com.tencent.tencentmap.mapsdk.maps.model.LatLng

suspend inline fun updateTencentRangeCircle(
    centerLat: Double,
    centerLng: Double,
    radius: Float,
    mapInstance: MutableState<TencentMap?>,
    rangeCircle: MutableState<Circle?>
) {
    // Nothing is drawn while no map is held.
    mapInstance.value?.let { map ->
        if (rangeCircle.value == null) {
            val circleOption = CircleOptions()
                .center(LatLng(centerLat, centerLng))
                .radius(radius.toDouble())
                .fillColor(0x330091FF) // 半透明蓝色填充
                .strokeColor(0xFF0091FF.toInt()) // 实线边框
                .strokeWidth(2f)
            rangeCircle.value = map.addCircle(circleOption)
        } else {
            rangeCircle.value?.center = LatLng(centerLat, centerLng)
            rangeCircle.value?.radius = radius.toDouble()
        }
    }
}
