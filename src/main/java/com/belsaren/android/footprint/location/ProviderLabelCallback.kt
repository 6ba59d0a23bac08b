/*
 * Forwards each system location fix to the manager together with a source label.
 */
package com.belsaren.android.footprint.location

import android.location.Location
import android.location.LocationManager

// 用于创建带provider label的回调
class ProviderLabelCallback(private val m: LocationManager2, private val type: Int) : (Location) -> Unit {
    override fun invoke(systemLocation: Location) {
        when (type) {
            0 -> {
                val provider = systemLocation.provider
                // Standard provider names map to short labels, and any other provider falls back
                // to its raw string, or to an unknown label when null; only type 0 does this,
                // other types send one fixed label.
                val label = when (provider) {
                    LocationManager.GPS_PROVIDER -> "GPS"
                    LocationManager.NETWORK_PROVIDER -> "网络"
                    LocationManager.PASSIVE_PROVIDER -> "被动"
                    else -> provider ?: "未知"
                }
                m.handleLocationUpdate(systemLocation, "系统$label")
            }

            else -> m.handleLocationUpdate(systemLocation, "系统定位")
        }
    }
}
