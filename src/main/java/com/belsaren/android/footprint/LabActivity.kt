/*
 * Shows one of several lab settings screens, chosen by the "target_screen" intent extra, with the
 * general lab screen as the fallback. Before the window is created, it picks a dark or light theme
 * from the stored map display type. Every screen's back action just finishes the activity.
 */
package com.belsaren.android.footprint

import android.os.Bundle
import androidx.activity.compose.setContent
import app.prefs.PrefsStore
import com.belsaren.android.footprint.ui.components.labScreen.FloatingMonitorSettingsScreen
import com.belsaren.android.footprint.ui.components.labScreen.LabScreen
import com.belsaren.android.footprint.ui.components.labScreen.StatusBarMonitorSettingsScreen

class LabActivity : BaseActivity() {

    /**
     * Returns false only for the status bar screen, so a missing intent or extra still enables the
     * theme.
     */
    override fun getThemeEnabled(): Boolean {
        // 状态栏监听设置页面不应用处理后的主题
        return intent?.getStringExtra("target_screen") != "status_bar_monitor"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // 在 super.onCreate() 之前设置主题，确保窗口初始化时使用正确的主题
        val themeRes = try {
            val prefs = PrefsStore.getSharedInstance()
            val mapType = prefs.getMapDisplayType2()
            when (mapType) {
                // 这些地图样式使用深色主题
                0, 5, 7 -> R.style.Theme_FootPrint
                // 其余地图样式使用浅色主题
                else -> R.style.Theme_FootPrint_Light
            }
        } catch (e: Exception) {
            // If reading the preference throws for any reason, the dark theme is used.
            R.style.Theme_FootPrint
        }
        setTheme(themeRes)
        
        super.onCreate(savedInstanceState)

        // A missing or unrecognised value falls through to the else branch and opens LabScreen.
        val targetScreen = intent.getStringExtra("target_screen")

        setContent {
            when (targetScreen) {
                "floating_monitor" -> {
                    FloatingMonitorSettingsScreen(onBackClick = { finish() })
                }
                
                "status_bar_monitor" -> {
                    StatusBarMonitorSettingsScreen(onNavigateBack = { finish() })
                }

                "ble_share" -> {
                    com.belsaren.android.footprint.ui.components.labScreen.BleLabScreen(onBackClick = { finish() })
                }
                
                else -> {
                    LabScreen(onNavigateBack = { finish() })
                }
            }
        }
    }
}
