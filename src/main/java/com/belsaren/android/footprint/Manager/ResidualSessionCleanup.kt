/*
 * Clears leftover run state by zeroing the saved start time and session id, then switching running
 * mode off in both location singletons.
 */
package com.belsaren.android.footprint.Manager

import android.content.Context
import app.prefs.PrefsStore
import com.belsaren.android.footprint.location.LocationDataRecorder
import com.belsaren.android.footprint.location.LocationManager2

// 清理残留的运行 session 状态变量
suspend fun cleanupResidualSession(prefs: PrefsStore, context: Context) {
    // Zero is the reset value for both run fields.
    prefs.runningStartTime = 0L
    prefs.currentRunningSessionId = 0L
    LocationManager2.getInstance(context).setRunningMode(false)
    LocationDataRecorder.getInstance(context).setRunningMode(false)
}
