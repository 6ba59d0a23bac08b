/*
 * Shows the Compose about screen, themed by the stored map display type; back finishes the
 * activity.
 */
package com.belsaren.android.footprint

import android.os.Bundle
import androidx.activity.compose.setContent
import app.prefs.PrefsStore
import com.belsaren.android.footprint.ui.components.aboutScreen.aboutScreen

class AboutActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Types 0, 5 and 7 get the base theme, others the Light one; a failed read falls back to
        // base.
        val theme = try {
            when (PrefsStore.sharedInstance.mapDisplayType) {
                0, 5, 7 -> R.style.Theme_FootPrint
                else -> R.style.Theme_FootPrint_Light
            }
        } catch (ex : Exception) {
            R.style.Theme_FootPrint
        }
        // Set before super.onCreate so the window is created with it.
        setTheme(theme)
        super.onCreate(savedInstanceState)
        setContent {
            aboutScreen(onBack = { finish() })
        }
    }
    private fun throwTestCrash(): Nothing = throw RuntimeException("测试崩溃信息，验证 Crash 防护页面")
}
