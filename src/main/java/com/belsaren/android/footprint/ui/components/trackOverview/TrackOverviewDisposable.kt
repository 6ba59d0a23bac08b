/*
 * Wraps a lifecycle observer registration as a Compose effect result, so disposing the effect
 * unregisters that observer from the owner's lifecycle.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * 释放时从生命周期中移除观察者
 */
class TrackOverviewDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
