/*
 * Creates a running session that starts at the given time, then records the returned id in the
 * screen state and in the shared prefs store so both hold the same session.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import app.mapscreen.MapScreenState
import app.prefs.PrefsStore
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.Manager.createRunningSession

suspend fun createRunningSession(
    startTime: Long,
    state: MapScreenState
) {
    val sessionId = RealmModelManager.getInstance().createRunningSession(startTime)
    state.runningSessionId.value = sessionId
    PrefsStore.getSharedInstance().currentRunningSessionId = sessionId
    println("Running session created: $sessionId")
}
