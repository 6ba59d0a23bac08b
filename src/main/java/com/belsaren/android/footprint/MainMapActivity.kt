package com.belsaren.android.footprint

import android.os.Bundle
import androidx.activity.compose.setContent
import com.belsaren.android.footprint.location.LocationDataRecorder
import com.belsaren.android.footprint.location.LocationManager2
import com.belsaren.android.footprint.ui.components.mapScreen.MapScreen
import app.prefs.PrefsStore

/**
 * Main activity for displaying the map.
 *
 * This class extends [BaseMapActivity] and is responsible for displaying the map.
 */
class MainMapActivity : BaseMapActivity() {

	private val locationModel by lazy {
		// Location Data
		LocationManager2.getInstance(this)
	}

	/**
	 * Both are the process-wide instances (the same ones LocationService uses), fetched when
	 * MapScreen is first composed.
	 */
	private val locationTracker by lazy {
		// Location Data
		LocationDataRecorder.getInstance(this)
	}

	/**
	 * Called when the activity is starting.
	 *
	 * This method sets the theme and initializes the user interface.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		// Map types 0, 5 and 7 use the dark theme
		val themeResId = try {
			val prefs = PrefsStore.getSharedInstance()
			val selectedMapType = prefs.getMapDisplayType2()
			if (selectedMapType == 0 || selectedMapType == 5 || selectedMapType == 7) {
				R.style.Theme_FootPrint
			} else {
				R.style.Theme_FootPrint_Light
			}
		} catch (ex: Exception) {
			// Any failure to read the map type falls back to the dark theme.
			R.style.Theme_FootPrint
		}
		// Called before super.onCreate, otherwise the theme is applied too late.
		setTheme(themeResId)
		super.onCreate(savedInstanceState)

		setContent {
			// The same instances are passed on every recomposition.
			MapScreen(locationModel, locationTracker)
		}
	}
}
