/*
 * Adds a lazy-list row showing whether the app is exempt from battery optimization. Its click
 * either runs the settings navigation at once or stores it and raises the shared guide dialog with
 * type 3. Which screen opens is decided only when the action runs.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import android.content.Context
import android.os.Build
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.keepalive.AutoStartManager

fun LazyListScope.batteryPermissionItem(
    context: Context,
    needsGuide: Boolean,
    isIgnoringBatteryOptimizations: MutableState<Boolean>,
    isAutoStartDevice: MutableState<Boolean>,
    currentGuideType: MutableState<Int>,
    onGuideConfirmAction: MutableState<() -> Unit>,
    showGuideDialog: MutableState<Boolean>
) {
    item {
        val title = stringResource(R.string.perm_battery_title)
        // The description and granted flag both read the current exemption value, so they update
        // when the caller changes that state.
        val text = if (isIgnoringBatteryOptimizations.value)
            stringResource(R.string.perm_battery_unrestricted)
        else
            stringResource(R.string.perm_battery_restricted)

        // 需要引导时先弹出引导对话框，确认后再执行设置跳转
        val onAction = remember(context, needsGuide) {
            {
                // The state object itself is handed over, so its value is read at click time even
                // though it is not a remember key.
                val action = {
                    runBatteryAction(context, isAutoStartDevice)
                }

                if (needsGuide) {
                    currentGuideType.value = 3
                    onGuideConfirmAction.value = action
                    showGuideDialog.value = true
                } else {
                    action()
                }
            }
        }

        PermissionStatusItem(
            title = title,
            description = text,
            isGranted = isIgnoringBatteryOptimizations.value,
            onAction = onAction
        )
    }
}

/**
 * Only devices flagged as auto-start devices whose lowercased manufacturer equals "samsung" go to
 * the auto-start settings. Every other case, including flagged devices from other makers, falls
 * through to openAppSettings.
 */
private fun runBatteryAction(context: Context, isAutoStartDevice: MutableState<Boolean>) {
    if (isAutoStartDevice.value) {
        if (Build.MANUFACTURER.lowercase() == "samsung") {
            AutoStartManager(context).openAutoStartSettings()
        } else {
            openAppSettings(context)
        }
    } else {
        openAppSettings(context)
    }
}
