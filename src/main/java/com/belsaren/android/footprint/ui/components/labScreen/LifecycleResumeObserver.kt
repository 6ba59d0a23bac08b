/*
 * Lifecycle observer that reacts only to ON_RESUME; because the event check runs first and
 * short-circuits, onResumeCheck runs once per resume and never for other events, and
 * permissionState is then read without being written.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Observer implementation for lifecycle resume.
 */
class LifecycleResumeObserver(
    private val onResumeCheck: () -> Boolean,
    private val permissionState: MutableState<Boolean>
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_RESUME && !onResumeCheck()) {
            // 仅读取当前状态值，结果未使用
            permissionState.value
        }
    }
}
