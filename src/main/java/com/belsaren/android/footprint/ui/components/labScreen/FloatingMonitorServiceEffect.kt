/*
 * Starts or stops the floating monitor service to match two flags: the service should run only
 * while the monitor switch is on and overlay permission is held. invoke reads both MutableState
 * values when it runs, so it has to be re-run whenever either flag changes.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.service.FloatingMonitorService

/**
 * 悬浮监测 Service 管理 LaunchedEffect
 * 当开关开启且已有悬浮窗权限时启动 FloatingMonitorService，否则停止。
 */
internal class FloatingMonitorServiceEffect(
    private val context: Context,
    private val enableFloatingMonitor: MutableState<Boolean>,
    private val hasOverlayPermission: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        if (enableFloatingMonitor.value && hasOverlayPermission.value) {
            val intent = Intent(context, FloatingMonitorService::class.java)
            // From API 26 on, this start path uses startForegroundService, which obliges the
            // service to enter the foreground shortly after starting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        } else {
            val intent = Intent(context, FloatingMonitorService::class.java)
            context.stopService(intent)
        }
    }

}
