/*
 * Pushes the POI, 3D building and base map switches from a MapStyleConfig onto the current
 * TencentMap, and does nothing while the state holds no map yet.
 */
package com.belsaren.android.footprint.map.tencent

import androidx.compose.runtime.MutableState
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import mapstyle.MapStyleConfig

/**
 * 地图样式同步。将内部地图样式状态映射到底层 TencentMap POI、3D 和底图开关。
 */
suspend fun applyMapStyleConfig(mapStyleConfig: MapStyleConfig, tencentMap: MutableState<TencentMap?>) {
    val map = tencentMap.value ?: return
    map.setPoisEnabled(mapStyleConfig.poisEnabled)
    map.setBuilding3dEffectEnable(mapStyleConfig.building3dEffectEnable)
    map.setBaseMapEnabled(mapStyleConfig.baseMapEnabled)
}
