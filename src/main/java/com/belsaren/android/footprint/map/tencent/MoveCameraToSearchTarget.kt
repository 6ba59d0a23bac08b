package com.belsaren.android.footprint.map.tencent

import androidx.compose.runtime.MutableState
import app.browser.CoordinateConverter
import com.tencent.tencentmap.mapsdk.maps.TencentMap

/**
 * 搜索目标位置时移动相机
 * 目标坐标先由 WGS84 转换为 GCJ-02，再移动相机
 */
internal fun moveCameraToSearchTarget(
    searchTargetTrigger: Int,
    searchTargetLat: Double,
    searchTargetLng: Double,
    tencentMap: MutableState<TencentMap?>,
) {
    // No camera move happens until the map exists; a later call with the same target is needed
    // once it does.
    val map = tencentMap.value ?: return
    // A trigger of 0 or less, or a latitude or longitude of exactly 0.0, counts as no target.
    if (searchTargetTrigger > 0 && searchTargetLat != 0.0 && searchTargetLng != 0.0) {
        // Converter takes and returns longitude first, while animateTo takes latitude first.
        val (sLng, sLat) = CoordinateConverter.wgsToGcj(searchTargetLng, searchTargetLat)
        animateTo(map, sLat, sLng, 15.5f, 0L)
    }
}
