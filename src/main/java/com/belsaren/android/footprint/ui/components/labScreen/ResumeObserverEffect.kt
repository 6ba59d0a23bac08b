/*
 * Serves as a DisposableEffect body. It registers an OnResumeObserver for the given callback on
 * the owner's lifecycle and returns a disposable that wraps the owner and the observer.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.lifecycle.LifecycleOwner

class ResumeObserverEffect(
    private val owner: LifecycleOwner,
    private val onResume: () -> Unit,
    private val mode: Int
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult =
        if (mode == 0) {
            val observer = OnResumeObserver(onResume, 0)
            owner.lifecycle.addObserver(observer)
            ObserverDisposable(owner, observer)
        } else {
            val observer = OnResumeObserver(onResume, 1)
            owner.lifecycle.addObserver(observer)
            StatusBarMonitorObserverDisposable(owner, observer)
        }
}
