package com.belsaren.android.footprint.ui.components.mapScreen

import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.core.content.ContextCompat
import app.mapscreen.MapScreenState
import app.prefs.PrefsStore
import com.belsaren.android.footprint.location.LocationDataRecorder
import com.belsaren.android.footprint.location.LocationManager2
import com.belsaren.android.footprint.service.FloatingRunningService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 开始跑步：打开记录器与定位的跑步模式，清空当前轨迹，记下开始时间（秒）并在 Realm 中建立跑步会话；
 * 有悬浮窗权限且偏好允许时启动跑步悬浮窗（没有权限时跑步模式照样开启）。
 */
internal fun startRunning(
    state: MapScreenState,
    locationDataRecorder: LocationDataRecorder,
    locationManager: LocationManager2,
    coroutineScope: CoroutineScope,
    context: Context
) {
    state.hidden.value = true
    locationDataRecorder.setRunningMode(true)
    locationManager.setRunningMode(true)
    // The path and route segments are cleared before the start time is stamped, so the new run
    // starts with nothing drawn.
    state.pathPoints.value = ArrayList()
    state.routeSegments.value = emptyList()
    // The same seconds value goes to the state, the preferences and the session.
    val currentTime = System.currentTimeMillis() / 1000
    state.runningStartTime.value = currentTime
    PrefsStore.sharedInstance.runningStartTime = currentTime
    coroutineScope.launch { createRunningSession(currentTime, state) }
    if (PrefsStore.sharedInstance.runningAutoShowFloatingWindow) {
        if (Settings.canDrawOverlays(context)) {
            ContextCompat.startForegroundService(context, Intent(context, FloatingRunningService::class.java))
            println("FloatingRunningService started")
        } else {
            println("Overlay permission not granted, cannot show running floating window")
        }
    }
}
