/*
 * Base for all screens. It wraps the context with the saved locale, then after creation makes the
 * system bars transparent, draws content under them and picks icon colours from the map style.
 */
package com.belsaren.android.footprint

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.core.view.WindowCompat
import app.browser.LocaleWrapper
import app.prefs.PrefsStore

/**
 * 所有页面的基类：套用用户选择的语言，并按地图样式处理系统栏（透明、内容延伸到栏下，
 * 深色主题 0/5/7 用浅色图标，其余用深色图标）。子类可重写 [getThemeEnabled] 关闭后者。
 */
open class BaseActivity : ComponentActivity() {

    /** 是否对本页应用处理后的主题（系统栏样式）。 */
    open fun getThemeEnabled(): Boolean = true

    /**
     * The locale must be applied here because resources are resolved from this context before
     * onCreate.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (getThemeEnabled()) {
            applySystemBars()
        }
    }

    private fun applySystemBars() {
        val darkTheme = try {
            PrefsStore.getSharedInstance().getMapDisplayType2() in setOf(0, 5, 7)
        } catch (e: Exception) {
            // 读取失败时与各页面的主题选择一致，按深色处理
            true
        }
        // With decor fitting turned off, subclasses must apply window insets themselves, or
        // content sits under the bars.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        @Suppress("DEPRECATION")
        window.statusBarColor = Color.TRANSPARENT
        @Suppress("DEPRECATION")
        window.navigationBarColor = Color.TRANSPARENT
        WindowCompat.getInsetsController(window, window.decorView).apply {
            // Light appearance means dark icons, which are used only on light themes.
            isAppearanceLightStatusBars = !darkTheme
            isAppearanceLightNavigationBars = !darkTheme
        }
    }
}
