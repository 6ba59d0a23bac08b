/*
 * Zooms the map in one step with a 300 ms animation and no completion callback, only when the
 * trigger is positive and a map exists.
 */
package com.belsaren.android.footprint.map.tencent

import androidx.compose.runtime.MutableState
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
import com.tencent.tencentmap.mapsdk.maps.TencentMap

/**
 * 地图放大。仅在显式触发时执行 zoom in 动画。
 */
suspend fun zoomInMap(zoomInTrigger: Int, tencentMap: MutableState<TencentMap?>) {
    val map = tencentMap.value ?: return
    if (zoomInTrigger > 0) {
        map.animateCamera(CameraUpdateFactory.zoomIn(), 300, null)
    }
}
