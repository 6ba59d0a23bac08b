/*
 * Themed settings hub whose Compose SettingsScreen callbacks either close the activity or open the
 * import/export, backup, location-mode and lab activities.
 */
package com.belsaren.android.footprint

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import app.prefs.PrefsStore
import com.belsaren.android.footprint.ui.components.settingScreen.SettingsScreen

class SettingsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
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
        // setTheme must come before super.onCreate so the chosen style applies when the window and
        // Compose content are created.
        setTheme(themeResId)
        super.onCreate(savedInstanceState)
        setContent {
            // The navigation callbacks start new activities without finishing this one, so
            // returning from any of them lands back on settings; only onBackClick closes it.
            SettingsScreen(
                onBackClick = { finish() },
                onImportExport = {
                    startActivity(Intent(this, ImportExportActivity::class.java))
                },
                onBackup = {
                    startActivity(Intent(this, DataBackupActivity::class.java))
                },
                onLocationMode = {
                    startActivity(Intent(this, LocationModeActivity::class.java))
                },
                onLab = { startActivity(Intent(this, LabActivity::class.java)) }
            )
        }
    }
}
