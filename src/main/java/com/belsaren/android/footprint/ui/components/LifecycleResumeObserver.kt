/*
 * Observes a lifecycle and sets resumeFlag to false through DialogStateController on each
 * ON_RESUME while the user is logged in. Other events, and resumes while logged out, leave the
 * flag unchanged.
 */
package com.belsaren.android.footprint.ui.components

import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.belsaren.android.footprint.Manager.UserManager

class LifecycleResumeObserver(
    private val sessionManager: UserManager,
    private val resumeFlag: MutableState<Boolean>
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_RESUME && this.sessionManager.isLoggedIn()) {
            DialogStateController.setBooleanState(this.resumeFlag, false)
        }
    }
}
