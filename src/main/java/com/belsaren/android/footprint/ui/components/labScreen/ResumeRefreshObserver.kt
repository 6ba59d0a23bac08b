/*
 * Acts as a lifecycle observer that refreshes four permission-related Compose states whenever its
 * owner resumes. On each ON_RESUME it hands the context and the four MutableStates it was given to
 * refreshPermissionState.
 */
package com.belsaren.android.footprint.ui.components.labScreen

/**
 * 生命周期监听器 - 监听ON_RESUME生命周期事件
 */
class ResumeRefreshObserver(
    private val context: android.content.Context,
    private val permissionState: androidx.compose.runtime.MutableState<Boolean>,
    private val batteryState: androidx.compose.runtime.MutableState<Boolean>,
    private val autoStartState: androidx.compose.runtime.MutableState<Boolean>,
    private val notificationState: androidx.compose.runtime.MutableState<Boolean>
) : androidx.lifecycle.LifecycleEventObserver {
    
    override fun onStateChanged(source: androidx.lifecycle.LifecycleOwner, event: androidx.lifecycle.Lifecycle.Event) {
        // Every other event is ignored. The refresh runs on each resume, including the first one
        // after the observer is attached.
        if (event == androidx.lifecycle.Lifecycle.Event.ON_RESUME) {
            refreshPermissionState(
                context = context,
                permissionState = permissionState,
                batteryState = batteryState,
                autoStartState = autoStartState,
                notificationState = notificationState
            )
        }
    }
}
