/*
 * Animates the camera to zoom 15.5 on a search target when the trigger is positive; without a map
 * it does nothing.
 */
package com.belsaren.android.footprint.map.mapbox

import androidx.compose.runtime.MutableState
import com.mapbox.maps.MapboxMap

/**
 * 搜索目标特效：searchTargetTrigger 大于 0 且坐标有效时，将相机移到目标坐标并放大。
 */
suspend fun searchTargetUpdate(
    searchTargetTrigger: Int,
    searchTargetLat: Double,
    searchTargetLng: Double,
    mapboxMap: MutableState<MapboxMap?>
) {
    val map = mapboxMap.value ?: return
    // A latitude or longitude of exactly 0.0 counts as no target, so the camera does not move.
    if (searchTargetTrigger > 0 && searchTargetLat != 0.0 && searchTargetLng != 0.0) {
        MapCameraHelper.animateCameraTo(map, searchTargetLat, searchTargetLng, 15.5, null, null, 0, 0)
    }
}
