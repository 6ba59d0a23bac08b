/*
 * Lifecycle observer that runs its action on every ON_RESUME event, including each return to the
 * foreground, and ignores all other events.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class OnResumeObserver(
    private val action: () -> Unit,
    private val mode: Int
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            action()
        }
    }
}
