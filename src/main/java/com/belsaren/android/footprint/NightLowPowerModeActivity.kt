/*
 * Shows NightLowPowerModeScreen in a fixed light, non-dynamic theme, and closes the activity when
 * the screen reports a back click.
 */
package com.belsaren.android.footprint

import android.os.Bundle
import androidx.activity.compose.setContent
import com.belsaren.android.footprint.ui.components.labScreen.NightLowPowerModeScreen
import theme.ThemeColors

class NightLowPowerModeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            ThemeColors(isDynamicColor = false, darkTheme = false) {
                NightLowPowerModeScreen(onBackClick = { finish() })
            }
        }
    }
}
