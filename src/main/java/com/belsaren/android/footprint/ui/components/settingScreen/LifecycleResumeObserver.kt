/*
 * Reacts only to ON_RESUME and writes its result into a Compose state, so a screen recomposes
 * after the user returns to it. The target's type and the meaning of the state both depend on
 * kind, and a mismatched target fails its cast on the first resume.
 */
package com.belsaren.android.footprint.ui.components.settingScreen

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.belsaren.android.footprint.Manager.UserManager
import com.belsaren.android.footprint.model.LoginState

// On resume, kind 0 refreshes whether notifications are allowed; any other kind
// re-publishes the login state and bumps a refresh counter.
class LifecycleResumeObserver(
    private val target: Any,
    private val state: MutableState<Any?>,
    private val kind: Int,
) : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (kind) {
            0 -> {
                if (event == Lifecycle.Event.ON_RESUME) {
                    val context = target as Context
                    // TIRAMISU is API 33, where POST_NOTIFICATIONS is a runtime permission; below
                    // it the app-wide switch in NotificationManager is read, and a missing service
                    // counts as allowed, so on API 31 with notifications switched off the state
                    // becomes false.
                    val hasPermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.POST_NOTIFICATIONS,
                        ) == PackageManager.PERMISSION_GRANTED
                    } else {
                        (context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)
                            ?.areNotificationsEnabled() ?: true
                    }
                    state.value = hasPermission
                }
            }
            else -> {
                if (event == Lifecycle.Event.ON_RESUME) {
                    val userManager = target as UserManager
                    // When logged out, the login flow is left unchanged but the counter below
                    // still moves.
                    if (userManager.isLoggedIn()) {
                        userManager.loginStateFlow.value = LoginState.LoggedIn(userManager.currentUser())
                    }
                    // The state must already hold a Number or the cast throws; starting from 0,
                    // the first resume stores 1 and each later resume adds one.
                    state.value = (state.value as Number).toInt() + 1
                }
            }
        }
    }
}
