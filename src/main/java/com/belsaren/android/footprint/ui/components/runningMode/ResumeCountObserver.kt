/*
 * Counts resumes: once registered on a lifecycle, each ON_RESUME adds one to the shared Compose
 * int state, so its readers recompose after every return to the foreground.
 */
package com.belsaren.android.footprint.ui.components.runningMode

import androidx.compose.runtime.MutableIntState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ResumeCountObserver(
    private val resumeCount: MutableIntState
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            resumeCount.intValue += 1
        }
    }
}
