/*
 * When the location manager reports a run in progress and the screen is not expanded, restores the
 * running-session fields of MapScreenState from PrefsStore. It then reloads the track recorded
 * between the stored start time and now.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import app.mapscreen.MapScreenState
import app.prefs.PrefsStore
import com.belsaren.android.footprint.data.TrackDataProvider
import com.belsaren.android.footprint.location.LocationManager2

/*
* 未展开时恢复跑步会话状态，并加载从开始时间到现在的轨迹
* */
internal suspend fun loadRunningTrackWhenIdle(
    locationManager     : LocationManager2,
    state                 : MapScreenState,
    trackDataProvider   : TrackDataProvider
) {
    if (locationManager.isRunning && !state.expanded.value) {
        val prefs = PrefsStore.getSharedInstance()
        state.expandedState.value = true
        state.autoStop.value = true

        state.runningStartTime.value = prefs.runningStartTime
        state.runningSessionId.value = prefs.currentRunningSessionId.toLong()
        state.baseUrl.value = prefs.runningModel

        // Milliseconds are converted to seconds before being passed as the range end; a start time
        // of 0 or below skips the query and leaves pathPoints unchanged.
        val currentTime = System.currentTimeMillis() / 1000
        if (state.runningStartTime.value > 0) {
            val points = trackDataProvider.getRunningSessionTrack(
                state.runningStartTime.value,
                currentTime
            )
            // Wrapped in a new ArrayList so the state receives a new list instance.
            state.pathPoints.value = ArrayList(points)
        }
    }
}
