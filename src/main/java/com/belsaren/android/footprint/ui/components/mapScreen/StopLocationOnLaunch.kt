/*
 * Forwards to the location manager's stopLocation call, touching no other state.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import com.belsaren.android.footprint.location.LocationManager2

/**
 * 地图屏启动时执行一次 [LocationManager2.stopLocation]。
 */
internal fun stopLocationOnLaunch(locationManager: LocationManager2) {
    locationManager.stopLocation()
}
