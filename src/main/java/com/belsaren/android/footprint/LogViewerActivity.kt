/*
 * Picks a dark or light theme from the saved map display type, then shows the Compose log viewer,
 * whose back action finishes the activity.
 */
package com.belsaren.android.footprint

import android.os.Bundle
import androidx.activity.compose.setContent
import com.belsaren.android.footprint.ui.components.logViewer.LogViewerScreen
import app.prefs.PrefsStore

class LogViewerActivity: BaseActivity() {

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
			// Any exception while reading the preferences falls back to the dark theme.
			R.style.Theme_FootPrint
		}
		// This must come before super.onCreate to take effect.
		setTheme(themeResId)
		super.onCreate(savedInstanceState)

		setContent {
			LogViewerScreen(
				onBackClick = { finish() }
			)
		}
	}
}
