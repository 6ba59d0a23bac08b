/*
 * Turns the map's own location layer on outside immersive mode and off inside it, and skips a null
 * map.
 */
package com.belsaren.android.footprint.map.tencent

import androidx.compose.runtime.MutableState
import com.tencent.tencentmap.mapsdk.maps.TencentMap

/**
 * 沉浸模式下隐藏系统定位点。
 */
suspend fun updateMyLocationEnabled(isImmersiveMode: Boolean, tencentMap: MutableState<TencentMap?>) {
    val map = tencentMap.value ?: return
    map.setMyLocationEnabled(!isImmersiveMode)
}
