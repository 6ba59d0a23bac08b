/*
 * Ties location collection to a lifecycle, so the Compose state receives locations only while the
 * owner is at least STARTED.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import android.location.Location
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.belsaren.android.footprint.location.LocationManager2

internal suspend fun collectLocationWhileStarted(
    lifecycleOwner: LifecycleOwner,
    locationManager: LocationManager2,
    currentLocation: MutableState<Location?>
) {
    // repeatOnLifecycle cancels this block when the owner drops below STARTED and reruns it on the
    // next start; it resumes only when the lifecycle is destroyed or the caller is cancelled.
    lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
        collectCurrentLocation(locationManager, currentLocation)
    }
}
