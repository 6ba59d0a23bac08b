/*
 * Checks membership after a one-second wait. Logged-in users are checked through UserManager, and
 * everyone else through GuestMembershipManager. On the UI thread it then shows a toast and calls
 * onBackClick. The restoring flag is cleared in finally, so it resets even if the lookup throws or
 * the coroutine is cancelled during the delay.
 */
package com.belsaren.android.footprint.ui.components

import android.content.Context
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.Manager.UserManager
import com.belsaren.android.footprint.Manager.GuestMembershipManager
import kotlinx.coroutines.delay

suspend fun restorePurchases(
    userManager: UserManager,
    context: Context,
    onBackClick: () -> Unit,
    isRestoring: MutableState<Boolean>
) {
    try {
        delay(1000)
        
        val hasPurchases = if (userManager.isLoggedIn()) {
            userManager.isVip2
        } else {
            GuestMembershipManager.getInstance(context).isVip()
        }
        
        (context as? ComponentActivity)?.runOnUiThread {
            // This runs only when context is a ComponentActivity. For any other context, neither
            // the toast nor onBackClick happens.
            showRestoreResult(hasPurchases, context, onBackClick)
        }
    } finally {
        isRestoring.value = false
    }
}

private fun showRestoreResult(
    hasPurchases: Boolean,
    context: Context,
    onBackClick: () -> Unit
) {
    // A success gets a short toast, and any other outcome gets a longer one.
    if (hasPurchases) {
        Toast.makeText(context, "Restore Successful", Toast.LENGTH_SHORT).show()
    } else {
        Toast.makeText(context, "Restore completed, please check your membership status", Toast.LENGTH_LONG).show()
    }
    // Back navigation happens after either message.
    onBackClick()
}
