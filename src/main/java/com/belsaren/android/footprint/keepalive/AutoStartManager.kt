/*
 * Opens this app's system details page, where the device's auto-start switch can be found, and
 * records in AppPrefs that the user has been sent there.
 */
package com.belsaren.android.footprint.keepalive

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.belsaren.android.footprint.prefs.AppPrefs

/**
 * 自启动管理器：打开本应用的系统设置页（厂商的自启动开关在其中），并记住是否已引导过
 */
class AutoStartManager(private val context: Context) {

    fun isAutoStartCheckShown(): Boolean = AppPrefs.sharedInstance.autoStartCheckShown

    fun openAutoStartSettings() {
        // NEW_TASK is needed because the held context may not be an Activity.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${context.packageName}"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        // The flag is set only after startActivity returns, so if launching the page throws, the
        // guide counts as not shown.
        AppPrefs.sharedInstance.autoStartCheckShown = true
    }
}
