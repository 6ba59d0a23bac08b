/*
 * Reports whether the system exempts this package from battery optimization.
 */
package com.belsaren.android.footprint.keepalive

import android.content.Context
import android.os.PowerManager

/**
 * 电池优化管理器：查询应用是否已被豁免电池优化
 */
class BatteryOptimizationManager(private val context: Context) {

    fun isBatteryOptimizationIgnored(): Boolean {
        // If the power service cannot be obtained, this reports the app as not exempt.
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as? PowerManager ?: return false
        return powerManager.isIgnoringBatteryOptimizations(context.packageName)
    }
}
