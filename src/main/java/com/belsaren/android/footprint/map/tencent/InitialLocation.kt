/*
 * Passes each non-null location to locationSource. Once per hasInitialLocationSet flag, it
 * animates the camera to the first fix with non-zero latitude and longitude, at zoom 15 over 500
 * ms.
 */
package com.belsaren.android.footprint.map.tencent

import android.location.Location
import androidx.compose.runtime.MutableState
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import app.browser.CoordinateConverter

/** 更新定位源；首次有效坐标时将相机移到该位置（zoom 15）。 */
internal suspend fun updateInitialLocation(
    currentLocation: Location?,
    locationSource: TencentLocationSource,
    hasInitialLocationSet: MutableState<Boolean>,
    tencentMap: MutableState<TencentMap?>,
) {
    val location = currentLocation ?: return

    locationSource.updateLocation(location)

    // A fix with exactly 0.0 on either axis does not count as valid; the flag stays false, so a
    // later fix tries again.
    if (!hasInitialLocationSet.value && location.latitude != 0.0 && location.longitude != 0.0) {
        // With no map yet, the flag stays false and the move is tried again on the next call.
        val map = tencentMap.value ?: return
        val latLng = CoordinateConverter.convert(location.longitude, location.latitude)
        val longitude = latLng.first
        val latitude = latLng.second
        
        animateTo(
            map,
            lat = latitude,
            lng = longitude,
            zoom = 15.0f,
            duration = 500L,
        )
        // Once this is set, later locations only update the source and no longer move the camera.
        hasInitialLocationSet.value = true
        
        println("TencentMap: Initial location set to ($longitude, $latitude)")
    }
}
