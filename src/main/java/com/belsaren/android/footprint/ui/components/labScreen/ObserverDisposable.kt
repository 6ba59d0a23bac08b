/*
 * Removes the given observer from the owner's lifecycle when Compose disposes the effect. This
 * stops an observer added in a DisposableEffect from outliving its composable.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class ObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
