/*
 * Opens the WeChat app after a fixed pause, or shows a short toast when no launch intent exists
 * for its package.
 */
package com.belsaren.android.footprint.ui.components.settingScreen

import android.content.Context
import android.widget.Toast
import com.belsaren.android.footprint.R
import kotlinx.coroutines.delay

internal suspend fun openWeChat(context: Context) {
    // Suspends for three seconds without blocking a thread; cancelling the calling coroutine
    // during the wait stops the launch.
    delay(3000)

    val launchIntent = context.packageManager.getLaunchIntentForPackage("com.tencent.mm")

    if (launchIntent != null) {
        context.startActivity(launchIntent)
    } else {
        Toast.makeText(
            context,
            context.getString(R.string.settings_toast_wechat_not_installed),
            Toast.LENGTH_SHORT
        ).show()
    }
}
