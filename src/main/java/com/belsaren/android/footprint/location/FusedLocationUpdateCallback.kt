/*
 * Play services callback for regular fused updates. For each result it takes only the newest
 * location, writes its accuracy into the owner's keepAliveSpeed flow, logs coordinates, accuracy,
 * speed and time, and passes the location to onLocationUpdate.
 */
package com.belsaren.android.footprint.location

import android.location.Location
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult

class FusedLocationUpdateCallback(
    private val owner: FusedLocationManager,
    private val onLocationUpdate: (Location) -> Unit
) : LocationCallback() {
    override fun onLocationResult(locationResult: LocationResult) {
        
        val location = locationResult.lastLocation
        // A result with no location is ignored without logging.
        if (location != null) {
            // 更新保活参数
            owner.keepAliveSpeed.value = location.accuracy
            
            owner.manager.writeLogAsync(
                "FusedLocationManager: 收到定位更新 - " +
                "位置: (${location.latitude}, ${location.longitude}), " +
                "精度: ${location.accuracy}m, 速度: ${location.speed}m/s, 时间: ${location.time}"
            )
            
            // 回调给外部
            onLocationUpdate.invoke(location)
        }
    }
    
    /**
     * Availability changes are only logged.
     */
    override fun onLocationAvailability(availability: LocationAvailability) {
        owner.manager.writeLogAsync("FusedLocationManager: 定位可用性变化 - ${availability.isLocationAvailable}")
    }
}
