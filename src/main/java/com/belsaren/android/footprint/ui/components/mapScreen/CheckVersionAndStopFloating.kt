/*
 * Compares the stored last-shown feature version with the fixed version "2.0.2", and sets
 * state.online only when that version's major.minor is newer and the default locale language is
 * zh. It then stores "2.0.2" and stops FloatingRunningService. The stored value is overwritten on
 * every call, so later calls compare equal versions and never set the flag.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import android.content.Context
import android.content.Intent
import app.mapscreen.MapScreenState
import app.prefs.PrefsStore
import com.belsaren.android.footprint.service.FloatingRunningService
import java.util.Locale

internal fun checkVersionAndStopFloating(state: MapScreenState, context: Context) {
    // 检查并重置 lastShownNewFeatureVersion
    val prefs = PrefsStore.getSharedInstance()
    // A null stored version makes shouldShowDialog false below.
    val lastShownVersion = prefs.lastShownNewFeatureVersion
    val isInChineseLocale = Locale.getDefault().language == "zh"
    
    // 比较版本号：比较主版本号和次版本号
    val shouldShowDialog = lastShownVersion?.let { lastVersion ->
        val lastVersionParts = lastVersion.split(".")
        val currentVersionParts = "2.0.2".split(".")
        
        // 比较主版本号和次版本号
        if (lastVersionParts.size >= 2 && currentVersionParts.size >= 2) {
            // Non-digits are filtered out before parsing, so an empty or non-numeric part counts
            // as 0; e.g. stored "1.9.5" gives 1 against current 2, so the result is true, while
            // "2.0.1" ties on 2.0 and gives false.
            val lastMajor = lastVersionParts[0].filter { it.isDigit() }.toIntOrNull() ?: 0
            val lastMinor = lastVersionParts[1].filter { it.isDigit() }.toIntOrNull() ?: 0
            val currentMajor = currentVersionParts[0].filter { it.isDigit() }.toIntOrNull() ?: 0
            val currentMinor = currentVersionParts[1].filter { it.isDigit() }.toIntOrNull() ?: 0
            
            // 当前版本号大于历史版本号（主版本号或次版本号更大）
            currentMajor > lastMajor || (currentMajor == lastMajor && currentMinor > lastMinor)
        } else {
            // 版本号格式不正确，不显示弹窗
            false
        }
    } ?: false
    
    if (!"2.0.2".equals(lastShownVersion) && shouldShowDialog && isInChineseLocale) {
        state.online.value = true
    }
    prefs.lastShownNewFeatureVersion = "2.0.2"
    try {
        val stopIntent = Intent(
            context, FloatingRunningService::class.java
        )
        context.stopService(stopIntent)
    } catch (ignored: Exception) {
    }
}
