/*
 * Unregisters a LifecycleEventObserver from its owner's lifecycle when a Compose DisposableEffect
 * is disposed.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * 用于 DisposableEffect 的 Disposable 实现
 */
class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() {
        // Without this removal the observer would keep receiving lifecycle events after the
        // composable has left composition.
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
