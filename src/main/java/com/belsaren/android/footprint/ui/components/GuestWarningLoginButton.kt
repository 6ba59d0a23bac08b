/*
 * Shows a text button that clears the shared showGuestWarning flag, which closes the guest
 * warning, and then opens LoginActivity from the given context.
 */
package com.belsaren.android.footprint.ui.components

import android.content.Context
import android.content.Intent
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * 登录警告对话框相关Composable
 */
@Composable
internal fun GuestWarningLoginButton(
    context: Context,
    showGuestWarning: MutableState<Boolean>
) {
    // The click lambda is remembered with context as its only key, so it is rebuilt only when the
    // context changes.
    TextButton(onClick = remember(context) {
        { dismissWarningAndLogin(context, showGuestWarning) }
    }) {}
}

private fun dismissWarningAndLogin(context: Context, showGuestWarning: MutableState<Boolean>) {
    DialogStateController.setBooleanState(showGuestWarning, false)
    context.startActivity(Intent(context, LoginActivity::class.java))
}
