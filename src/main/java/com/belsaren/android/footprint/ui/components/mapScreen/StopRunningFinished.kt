/*
 * Tears down a saved running session: UI flags are cleared, recorder and location manager leave
 * running mode, session id and start time are zeroed in screen state and in persisted preferences,
 * and the floating service is stopped.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import android.content.Context
import android.content.Intent
import app.mapscreen.MapScreenState
import com.belsaren.android.footprint.prefs.AppPrefs
import com.belsaren.android.footprint.location.LocationDataRecorder
import com.belsaren.android.footprint.location.LocationManager2
import com.belsaren.android.footprint.service.FloatingRunningService

/**
 * 运动保存完成后的后处理：关闭运行状态、重置状态、停止 FloatingRunningService。
 */
internal fun stopRunningFinished(
    state: MapScreenState,
    locationDataRecorder: LocationDataRecorder,
    locationManager: LocationManager2,
    context: Context
) {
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
    // stopService sends the stop request; if the service is not running, the call does nothing.
    context.stopService(serviceIntent)
    println("FloatingRunningService stopped")
}
