/*
 * Wraps a single suspending call that asks the location manager to refresh its location.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import com.belsaren.android.footprint.location.LocationManager2

internal class BleLocationCoroutine(private val locationManager: LocationManager2) {
    public suspend fun run() {
        locationManager.refreshLocation()
    }
}
