/*
 * Returned as a Compose DisposableEffect result, it removes the given lifecycle observer from the
 * owner's lifecycle when the effect is disposed.
 */
package com.belsaren.android.footprint.map.tencent

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleObserverDisposer(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {

    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
