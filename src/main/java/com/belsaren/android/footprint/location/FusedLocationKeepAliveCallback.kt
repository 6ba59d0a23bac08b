/*
 * Play services location callback that ignores the fixes it is given: each result batch writes a
 * short log line through the owner and then invokes onWakeup.
 */
package com.belsaren.android.footprint.location

import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult

class FusedLocationKeepAliveCallback(
    private val owner: FusedLocationManager,
    private val onWakeup: () -> Unit
) : LocationCallback() {

    override fun onLocationResult(locationResult: LocationResult) {
        owner.manager.writeLogAsync("FA: ACK→CHK")
        onWakeup.invoke()
    }
}
