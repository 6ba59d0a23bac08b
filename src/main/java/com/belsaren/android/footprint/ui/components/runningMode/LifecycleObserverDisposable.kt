/*
 * Returned from a DisposableEffect so that the given observer is removed from its owner's
 * lifecycle when the effect leaves composition or restarts.
 */
package com.belsaren.android.footprint.ui.components.runningMode

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {

    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
