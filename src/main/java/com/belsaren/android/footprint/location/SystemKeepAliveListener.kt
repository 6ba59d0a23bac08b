/*
 * Platform location listener used for wake-ups. Each fix is ignored apart from a short log line
 * through the owner and a call to onWakeup, and the provider and status callbacks do nothing.
 */
package com.belsaren.android.footprint.location

import android.location.Location
import android.location.LocationListener
import android.os.Bundle

class SystemKeepAliveListener(
    private val owner: SystemLocationManager,
    private val onWakeup: () -> Unit
) : LocationListener {

    override fun onLocationChanged(location: Location) {

        owner.logger.writeLogAsync("FB: ACK→CHK")

        onWakeup.invoke()

    }

    @Deprecated("Deprecated in Java")
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

    override fun onProviderDisabled(provider: String) {}

    override fun onProviderEnabled(provider: String) {}
}
