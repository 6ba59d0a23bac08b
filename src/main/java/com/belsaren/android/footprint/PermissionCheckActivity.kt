/*
 * Shows the permission-check Compose screen under a theme chosen from the stored themeMode, and
 * closes the activity when that screen's callback fires.
 */
package com.belsaren.android.footprint

import android.os.Bundle
import androidx.activity.compose.setContent
import app.prefs.PrefsStore
import com.belsaren.android.footprint.ui.components.labScreen.permissionCheckScreen

class PermissionCheckActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Modes 5, 7 and 0 give Theme_FootPrint and any other value gives Theme_FootPrint_Light,
        // so mode 3 yields the light style; if reading the preference throws, Theme_FootPrint is
        // used.
        val themeResId = try {
            val themeMode = PrefsStore.getSharedInstance().themeMode()
            when (themeMode) {
                5, 7 -> R.style.Theme_FootPrint
                0 -> R.style.Theme_FootPrint
                else -> R.style.Theme_FootPrint_Light
            }
        } catch (e: Exception) {
            R.style.Theme_FootPrint
        }
        setTheme(themeResId)
        super.onCreate(savedInstanceState)
        setContent {
            permissionCheckScreen {
                finish()
            }
        }
    }
}
