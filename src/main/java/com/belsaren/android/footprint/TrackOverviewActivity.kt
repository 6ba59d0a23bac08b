/*
 * Hosts TrackOverviewScreen inside AppTheme, fills the window with the theme's background color,
 * and closes the activity from the screen's back callback.
 */
package com.belsaren.android.footprint

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import com.belsaren.android.footprint.ui.components.trackOverview.TrackOverviewScreen
import theme.AppTheme
import theme.currentColors

class TrackOverviewActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // This screen always uses the light theme and ignores the stored themeMode.
            AppTheme(darkTheme = false) {
                // The full-size Box paints the light palette's backgroundColor behind the screen,
                // so areas the screen leaves empty do not show the window's own background.
                Box(modifier = Modifier.fillMaxSize().background(currentColors().backgroundColor)) {
                    TrackOverviewScreen(
                        onBackClick = { finish() }
                    )
                }
            }
        }
    }
}
