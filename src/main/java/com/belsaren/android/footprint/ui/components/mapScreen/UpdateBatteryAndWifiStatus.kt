/*
 * Writes a status code to state.count. It is 1 without location permission, and 2 when battery
 * optimization is active on the two checked manufacturers. Otherwise it is 4 when Wi-Fi is paused,
 * 3 inside isInScheduledNightWindow, else 0. Checks run in that order, and the first match wins.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import android.app.Activity
import android.content.Context
import android.os.Build
import androidx.compose.runtime.State
import app.mapscreen.MapScreenState
import com.belsaren.android.footprint.utils.PermissionManager

/*
* 更新电池和WiFi状态（count）
* */
internal fun updateBatteryAndWifiStatus(
    context         : Context,
    state             : MapScreenState,
    isWifiPaused    : State<Boolean>
) {
    var count = 1

    // The cast throws if the context is not an Activity.
    val activity = context as Activity

    if (PermissionManager(activity).hasLocationPermissions()) {
        if (
            Build.MANUFACTURER.lowercase().contains("xiaomi") ||
            Build.MANUFACTURER.lowercase().contains("oppo")
        ) {
            val powerManager =
                context.getSystemService(Context.POWER_SERVICE) as? android.os.PowerManager
            // 获取不到 PowerManager 时按已忽略电池优化处理
            val isBatteryOptimizationExcluded =
                powerManager?.isIgnoringBatteryOptimizations(context.packageName) ?: true
            if (!isBatteryOptimizationExcluded) {
                count = 2
                state.count.value = count
                return
            }
        }
        if (isWifiPaused.value) {
            count = 4
        } else if (isInScheduledNightWindow()) {
            count = 3
        } else {
            count = 0
        }
    }
    state.count.value = count
}
