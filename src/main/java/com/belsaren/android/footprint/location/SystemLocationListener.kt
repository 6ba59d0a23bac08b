/*
 * Registered by SystemLocationManager for both providers. Fixes go to the owner's current
 * listener, if one is set, and provider enable or disable events update the owner's GPS and
 * network state flows; status changes are ignored.
 */
package com.belsaren.android.footprint.location

import android.location.Location
import android.location.LocationListener
import android.os.Bundle

class SystemLocationListener(
    private val owner: SystemLocationManager
) : LocationListener {

    override fun onLocationChanged(location: Location) {
        owner.listener?.invoke(location)
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

    override fun onProviderDisabled(provider: String) {
        owner.updateProviderState(provider, false)
    }

    override fun onProviderEnabled(provider: String) {
        owner.updateProviderState(provider, true)
    }
}
