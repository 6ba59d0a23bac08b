/*
 * Mirrors every value of the location manager's currentLocation flow into a Compose state; the
 * call suspends for as long as collection runs.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import android.location.Location
import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.location.LocationManager2

internal suspend fun collectCurrentLocation(
    locationManager: LocationManager2,
    currentLocation: MutableState<Location?>
) {
    locationManager.currentLocation.collect(CurrentLocationCollector(currentLocation))
}
