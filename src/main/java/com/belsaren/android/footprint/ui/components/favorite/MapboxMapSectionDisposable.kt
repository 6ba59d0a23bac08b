/*
 * Removes the lifecycle observer from its owner when the Compose disposable effect ends, so the
 * observer does not outlive the composition.
 */
package com.belsaren.android.footprint.ui.components.favorite

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

private class MapboxMapSectionDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
