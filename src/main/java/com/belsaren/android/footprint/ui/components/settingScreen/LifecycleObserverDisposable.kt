/*
 * Undoes an addObserver call when a Compose DisposableEffect leaves composition, by removing the
 * held observer from the owner's lifecycle.
 */
package com.belsaren.android.footprint.ui.components.settingScreen

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
