/*
 * Keeps four permission-related Compose states in step with the app by refreshing them each time
 * the given lifecycle owner resumes. The class is itself the body of a disposable effect. Each
 * call attaches a new ResumeRefreshObserver and returns a result whose dispose detaches that same
 * observer.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

/**
 * 生命周期监听效果类 - 监听ON_RESUME生命周期事件
 */
class LifecycleObserverEffect(
    private val lifecycleOwner: androidx.lifecycle.LifecycleOwner,
    private val context: android.content.Context,
    private val permissionGranted: androidx.compose.runtime.MutableState<Boolean>,
    private val batteryOptimizationIgnored: androidx.compose.runtime.MutableState<Boolean>,
    private val autoStartEnabled: androidx.compose.runtime.MutableState<Boolean>,
    private val notificationEnabled: androidx.compose.runtime.MutableState<Boolean>
) : (DisposableEffectScope) -> DisposableEffectResult {
    
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        val observer = ResumeRefreshObserver(
            context = context,
            permissionState = permissionGranted,
            batteryState = batteryOptimizationIgnored,
            autoStartState = autoStartEnabled,
            notificationState = notificationEnabled
        )
        
        // If the lifecycle is already resumed, adding the observer replays events up to the
        // current state, so ON_RESUME reaches it at once and the states refresh without waiting
        // for a later resume.
        lifecycleOwner.lifecycle.addObserver(observer)
        
        return object : DisposableEffectResult {
            override fun dispose() {
                // This removes the exact instance added above, so a restarted effect never leaves
                // a second observer attached.
                lifecycleOwner.lifecycle.removeObserver(observer)
            }
        }
    }
}
