package com.belsaren.android.footprint.ui.components.runningMode

import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.model.RunningDataRealmModel

/**
 * Loads only while visible. When not visible, the list and totals keep their previous values.
 */
internal suspend fun loadRunningSessions(
    visible: Boolean,
    runningSessions: MutableState<List<RunningDataRealmModel>>,
    totalDuration: MutableLongState,
    totalDistance: MutableDoubleState,
    totalCount: MutableIntState
) {
    if (visible) {
        val realmModelManager = RealmModelManager.getInstance()
        runningSessions.value = realmModelManager.getAllRunningSessions()
        // Totals are rebuilt from the list just loaded, so they always match it.
        accumulateTotals(totalDuration, totalDistance, totalCount, runningSessions.value)
    }
}
