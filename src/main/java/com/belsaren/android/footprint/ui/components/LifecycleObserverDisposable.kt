/*
 * Effect result whose dispose removes the given observer from the owner's lifecycle, undoing a
 * registration made elsewhere with the same pair.
 */
package com.belsaren.android.footprint.ui.components

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleObserverDisposable (
    private val lifecycleOwner: LifecycleOwner ,
    private val observer: LifecycleEventObserver ,
) : DisposableEffectResult
{
    override fun dispose()
    {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
