/*
 * Puts an activity into immersive full-screen mode by layering several mechanisms. On API 28 and
 * above, the window may draw into the short-edge display cutout. Legacy system UI flags lay
 * content out behind the bars and hide them. The insets controller hides the status and navigation
 * bars. On devices whose manufacturer string matches Xiaomi, a vendor window flag is also set
 * through reflection.
 */
package com.belsaren.android.footprint

import android.app.Activity
import android.os.Build
import android.view.WindowManager
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

fun Activity.enterImmersiveMode() {
    // 全面屏支持
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        // Assigning the edited attributes back through window.attributes is what makes the window
        // apply the new cutout mode.
        val lp = window.attributes
        lp.layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        window.attributes = lp
    }

    // 强制全屏标志
    window.decorView.systemUiVisibility = (
            android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
                    or android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            )

    // 通过 WindowInsetsControllerCompat 隐藏状态栏和导航栏
    val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
    windowInsetsController.apply {
        hide(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars())
        // Bars hidden this way reappear for a while when the user swipes from a screen edge, then
        // hide again.
        systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    // 兼容小米设备
    if (Build.MANUFACTURER.equals("Xiaomi", ignoreCase = true)) {
        try {
            val clazz = window.javaClass
            // The class and field are resolved by name at runtime, so on a device without them
            // forName or getField throws, and the block ends before any flag is set.
            val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
            val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_TRANSPARENT")
            val darkModeFlag = field.getInt(layoutParams)
            val extraFlagField = clazz.getMethod("setExtraFlags", Int::class.java, Int::class.java)
            // The same int is passed as both arguments of setExtraFlags.
            extraFlagField.invoke(window, darkModeFlag, darkModeFlag)
        } catch (e: Exception) {
            // 静默失败
        }
    }
}
