package com.belsaren.android.footprint.ui.components.labScreen

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Disposable result for LifecycleEventObserver added via DisposableEffect.
 * Ensures observer is removed when effect is disposed.
 */
class StatusBarMonitorObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    /**
     * Removing the observer here stops it from outliving the effect and firing after the
     * composable leaves.
     */
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
