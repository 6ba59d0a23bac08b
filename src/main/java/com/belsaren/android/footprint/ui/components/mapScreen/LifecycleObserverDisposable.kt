/*
 * Removes the given observer from the owner's lifecycle when the Compose effect that returned this
 * result is disposed.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

/**
 * 生命周期观察者 Disposable
 */
internal class LifecycleObserverDisposable(
    private val lifecycleOwner: androidx.lifecycle.LifecycleOwner,
    private val observer: androidx.lifecycle.LifecycleEventObserver
) : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
