/*
 * Chooses a dark or light theme from the saved map display type, then shows the Compose
 * location-mode screen wired to the shared location controller; the screen's back action finishes
 * the activity.
 */
package com.belsaren.android.footprint

import android.os.Bundle
import androidx.activity.compose.setContent
import com.belsaren.android.footprint.location.LocationManager2
import app.ui.locationmode.LocationModeScreen
import app.prefs.PrefsStore

/**
 * Activity for managing location tracking modes.
 */
class LocationModeActivity : BaseActivity() {
    /**
     * The process-wide controller, fetched on first access in setContent.
     */
    private val locationModel by lazy {
        // Location Data
        LocationManager2.getInstance(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Map types 0, 5 and 7 use the dark theme
        val themeResId = try {
            val prefs = PrefsStore.getSharedInstance()
            val selectedMapType = prefs.getMapDisplayType2()
            // Any other value, for example 3, falls through to the light theme.
            if (selectedMapType == 0 || selectedMapType == 5 || selectedMapType == 7) {
                R.style.Theme_FootPrint
            } else {
                R.style.Theme_FootPrint_Light
            }
        } catch (ex: Exception) {
            // If reading the preferences throws, the dark theme is used.
            R.style.Theme_FootPrint
        }
        // This is set before super.onCreate so that the theme is in place before any views are
        // created.
        setTheme(themeResId)
        super.onCreate(savedInstanceState)

        setContent {
            LocationModeScreen(
                locationManager = locationModel,
                onBackClick = { finish() }
            )
        }
    }
}
