/*
 * Removes a lifecycle observer from its owner when a Compose DisposableEffect is disposed, so the
 * observer does not outlive the composition that added it.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
