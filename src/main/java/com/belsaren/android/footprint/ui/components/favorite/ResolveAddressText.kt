package com.belsaren.android.footprint.ui.components.favorite

import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.map.tencent.TencentGeoManager
import app.browser.CoordinateConverter

/**
 * 根据地图中心点逆地理编码，更新地址文本
 */
suspend inline fun resolveAddressText(
    loadingText: String,
    isInternationalMap: Boolean,
    tencentGeoManager: TencentGeoManager,
    addressText: MutableState<String>,
    centerLat: MutableState<Double>,
    centerLng: MutableState<Double>
) {
    // A 0.0 latitude or longitude counts as an unset center and is skipped, unless the text still
    // shows the loading text.
    if (addressText.value != loadingText && (centerLat.value == 0.0 || centerLng.value == 0.0)) {
        return
    }
    // 逆地理编码
    try {
        val (lat, lng) = if (isInternationalMap) {
            Pair(centerLat.value, centerLng.value)
        } else {
            // The Tencent map's centre is GCJ-02, and the geocoder takes WGS-84 as every other
            // caller hands it in (it converts once for the web service). The converter takes
            // longitude first and returns (lng, lat), so the pair is swapped back to (lat, lng).
            val converted = CoordinateConverter.gcj02ToWgs84(centerLng.value, centerLat.value)
            Pair(converted.second, converted.first)
        }
        val result = tencentGeoManager.reverseGeoWithPoi(lat, lng)
        if (result != null) {
            val address = result.address
            // 优先用POI名称，无则拼接地址
            val displayName = result.poiName.takeIf { it.isNotEmpty() }
                ?: "${address.city}${address.district}${address.street}"
            // A blank name falls back to the raw center rounded to four places, e.g. "31.2304,
            // 121.4737".
            addressText.value =
                displayName.takeIf { it.isNotBlank() } ?: "${"%.4f".format(centerLat.value)}, ${
                    "%.4f".format(centerLng.value)
                }"
        } else {
            addressText.value = "${"%.4f".format(centerLat.value)}, ${
                "%.4f".format(centerLng.value)
            }"
        }
    } catch (e: Exception) {
        // 降级显示经纬度
        addressText.value = "${"%.4f".format(centerLat.value)}, ${
            "%.4f".format(centerLng.value)
        }"
    }

}
