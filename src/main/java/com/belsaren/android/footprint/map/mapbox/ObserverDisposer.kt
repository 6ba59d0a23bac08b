/*
 * Removes the given lifecycle observer from its owner when the Compose effect that returned this
 * object is disposed; nothing else is cleaned up.
 */
package com.belsaren.android.footprint.map.mapbox

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ObserverDisposer(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
