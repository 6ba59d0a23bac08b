/*
 * Loads every running session into shared Compose state and derives three totals from it.
 * loadRunningSessions does nothing unless visible is true. Otherwise it replaces the list with
 * getAllRunningSessions and passes that same list to accumulateTotals. The swipe delete calls
 * accumulateTotals again after filtering the list.
 */
package com.belsaren.android.footprint.ui.components.runningMode

import com.belsaren.android.footprint.Manager.getAllRunningSessions
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.model.RunningDataRealmModel

internal suspend fun loadRunningSessions(
    visible: Boolean,
    runningSessions: MutableState<List<RunningDataRealmModel>>,
    totalDuration: MutableLongState,
    totalDistance: MutableDoubleState,
    totalCount: MutableIntState
) {
    // When hidden, the earlier list and totals stay as they were.
    if (visible) {
        val realmModelManager = RealmModelManager.getInstance()
        runningSessions.value = realmModelManager.getAllRunningSessions()
        // Runs after the assignment, so the totals describe the list just loaded.
        accumulateTotals(totalDuration, totalDistance, totalCount, runningSessions.value)
    }
}

/**
 * Totals over the sessions: time (seconds, sessions whose end is not after their start add none),
 * distance (metres) and the number of sessions.
 */
internal fun accumulateTotals(
    totalDuration: MutableLongState,
    totalDistance: MutableDoubleState,
    totalCount: MutableIntState,
    sessions: List<RunningDataRealmModel>
) {
    // For sessions running 100→400 and 500→500 the time total is 300 and the count is 2, since
    // every session is counted.
    var seconds = 0L
    var meters = 0.0
    sessions.forEach { s ->
        if (s.endTime > s.startTime) seconds += s.endTime - s.startTime
        // Distance is added with no check, unlike the time, so a negative value lowers the total.
        meters += s.distance
    }
    // Each total is overwritten, not added to, so repeat calls give the same result; an empty list
    // sets all three to zero.
    totalDuration.longValue = seconds
    totalDistance.doubleValue = meters
    totalCount.intValue = sessions.size
}
