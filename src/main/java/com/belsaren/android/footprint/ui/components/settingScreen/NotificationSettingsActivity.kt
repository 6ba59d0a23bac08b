/*
 * Hosts the notification settings screen in its own activity, rendered with Compose inside the app
 * theme.
 */
package com.belsaren.android.footprint.ui.components.settingScreen

import android.os.Bundle
import androidx.activity.compose.setContent
import com.belsaren.android.footprint.BaseActivity
import theme.AppTheme

class NotificationSettingsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AppTheme(false, false) {
                // Back click finishes the activity, returning to the screen below it in the back
                // stack.
                NotificationSettingsScreen(
                    onBackClick = {
                        finish()
                    }
                )
            }
        }
    }
}
