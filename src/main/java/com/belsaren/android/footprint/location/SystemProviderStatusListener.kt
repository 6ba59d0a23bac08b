/*
 * Status-only platform listener. Fixes are ignored, and each provider enable or disable updates
 * the owner's matching state flow and writes a log line. registerProviderStatusListener registers
 * it with maximal interval and distance.
 */
package com.belsaren.android.footprint.location

import android.location.Location
import android.location.LocationListener

class SystemProviderStatusListener(
    private val owner: SystemLocationManager
) : LocationListener {

    override fun onLocationChanged(location: Location) {}

    override fun onProviderDisabled(provider: String) {
        owner.updateProviderState(provider, false)
        owner.logger.writeLogAsync("SystemLocationManager: 定位提供者已禁用 - $provider")
    }

    override fun onProviderEnabled(provider: String) {
        owner.updateProviderState(provider, true)
        owner.logger.writeLogAsync("SystemLocationManager: 定位提供者已启用 - $provider")
    }
}
