package com.belsaren.android.footprint.map.tencent

import androidx.compose.runtime.MutableState
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import mapstyle.MapStyleConfig
import map.MapStyleType

/**
 * Does nothing while the map is null. SATELLITE sets no style value. Overseas display is turned
 * off only for Black and Black2. Any other type gets the same settings as NORMAL.
 */
fun applyMapStyle(mapStyleConfig: MapStyleConfig, tencentMap: MutableState<TencentMap?>) {
    val tMap = tencentMap.value ?: return
    when (mapStyleConfig.type) {
        MapStyleType.NORMAL -> {
            tMap.setMapType(1000)
            tMap.setMapStyle(1)
            tMap.setOverSeaEnable(true)
        }
        MapStyleType.SATELLITE -> {
            tMap.setMapType(1011)
            tMap.setOverSeaEnable(true)
        }
        MapStyleType.LIGHT -> {
            tMap.setMapType(1000)
            tMap.setMapStyle(2)
            tMap.setOverSeaEnable(true)
        }
        MapStyleType.Blue -> {
            tMap.setMapType(1000)
            tMap.setMapStyle(3)
            tMap.setOverSeaEnable(true)
        }
        MapStyleType.Green -> {
            tMap.setMapType(1000)
            tMap.setMapStyle(4)
            tMap.setOverSeaEnable(true)
        }
        MapStyleType.Black -> {
            tMap.setMapType(1000)
            tMap.setMapStyle(5)
            tMap.setOverSeaEnable(false)
        }
        MapStyleType.Black2 -> {
            tMap.setMapType(1000)
            tMap.setMapStyle(6)
            tMap.setOverSeaEnable(false)
        }
        else -> {
            tMap.setMapType(1000)
            tMap.setMapStyle(1)
            tMap.setOverSeaEnable(true)
        }
    }
}
