/*
 * On dispose, removes a lifecycle observer from its owner, marks the heading tracker as no longer
 * attached and then asks the tracker to update its sensor registration.
 */
package com.belsaren.android.footprint.map.mapbox

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LocationObserverDisposer(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val locationSource: HeadingLocationTracker
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        locationSource.attached = false
        locationSource.updateSensorRegistration()
    }
}
