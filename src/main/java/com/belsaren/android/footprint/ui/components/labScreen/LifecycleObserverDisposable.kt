/*
 * Removes a lifecycle observer from its owner when the enclosing DisposableEffect is disposed, so
 * the observer does not stay registered after the effect leaves composition.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * 生命周期观察器 DisposableEffect 的释放结果：释放时移除观察器。
 */
class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
