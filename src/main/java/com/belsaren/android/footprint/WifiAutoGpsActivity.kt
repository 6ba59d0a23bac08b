/*
 * Hosts the Wi-Fi auto GPS screen. The activity only sets up the theme, and all screen content and
 * back handling are delegated to the composable.
 */
package com.belsaren.android.footprint

import android.os.Bundle
import androidx.activity.compose.setContent
import com.belsaren.android.footprint.ui.components.labScreen.WifiAutoGpsScreen
import theme.Theme

class WifiAutoGpsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            // Both theme flags are passed as fixed false values rather than derived from system
            // settings.
            Theme(darkTheme = false, secondTheme = false) {
                // onBackClick finishes this activity.
                WifiAutoGpsScreen(onBackClick = { finish() })
            }
        }
    }
}
