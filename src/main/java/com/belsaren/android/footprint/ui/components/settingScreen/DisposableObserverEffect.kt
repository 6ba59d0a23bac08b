package com.belsaren.android.footprint.ui.components.settingScreen

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleOwner
import com.belsaren.android.footprint.Manager.UserManager

// Registers a LifecycleResumeObserver on the owner and removes it when the effect is disposed.
// kind 0 expects a Context target, any other kind a UserManager target.
class DisposableObserverEffect(
    private val owner: LifecycleOwner,
    private val target: Any,
    private val state: MutableState<Any?>,
    private val kind: Int,
) : (DisposableEffectScope) -> DisposableEffectResult {
    /**
     * The target is cast by kind, so a mismatched target type throws ClassCastException when the
     * effect starts.
     */
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult =
        when (kind) {
            0 -> {
                // The observer kind is fixed to match this branch, so its cast of the target
                // agrees with the one here.
                val observer = LifecycleResumeObserver(target as Context, state, 0)
                owner.lifecycle.addObserver(observer)
                // Kind 0 hands disposal to NotificationObserverDisposable; other kinds use
                // LifecycleObserverDisposable.
                NotificationSettingsObserverDisposable(owner, observer)
            }
            else -> {
                val observer = LifecycleResumeObserver(target as UserManager, state, 1)
                owner.lifecycle.addObserver(observer)
                LifecycleObserverDisposable(owner, observer)
            }
        }
}
