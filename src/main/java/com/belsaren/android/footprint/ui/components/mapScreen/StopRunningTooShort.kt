/*
 * Tears down a running session whose track was discarded. A toast says no track record was
 * created. After a short pause, the same reset as the normal finish runs: UI flags cleared,
 * running mode left, session id and start time zeroed in state and preferences, floating service
 * stopped.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import android.content.Context
import android.content.Intent
import app.mapscreen.MapScreenState
import com.belsaren.android.footprint.prefs.AppPrefs
import com.belsaren.android.footprint.Manager.ToastUtils
import com.belsaren.android.footprint.location.LocationDataRecorder
import com.belsaren.android.footprint.location.LocationManager2
import com.belsaren.android.footprint.service.FloatingRunningService
import kotlinx.coroutines.delay

/**
 * 数据不足以保存轨迹时的后处理：与正常结束类似，但先提示轨迹过短。
 */
internal suspend fun stopRunningTooShort(
    state: MapScreenState,
    locationDataRecorder: LocationDataRecorder,
    locationManager: LocationManager2,
    context: Context
) {
    // 轨迹过短或轨迹点过少，未生成轨迹记录
    ToastUtils.showMessage("本次运动轨迹过短或轨迹点过少，未生成轨迹记录。")
    // Suspends 100 ms after the toast is requested, before the state changes begin; this call is
    // why the function must be suspend.
    delay(100)
    state.hidden.value = false
    state.expanded.value = false
    locationDataRecorder.setRunningMode(false)
    locationManager.setRunningMode(false)
    state.runningSessionId.value = 0L
    state.runningStartTime.value = 0L
    AppPrefs.sharedInstance.currentRunningSessionId = 0L
    AppPrefs.sharedInstance.runningStartTime = 0L
    // 停止FloatingRunningService
    val serviceIntent = Intent(context, FloatingRunningService::class.java)
    context.stopService(serviceIntent)
    println("FloatingRunningService stopped (insufficient data)")
}
