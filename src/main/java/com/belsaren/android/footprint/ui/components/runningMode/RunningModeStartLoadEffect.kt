/*
 * Loads all running sessions into shared state while the view is visible, with isLoading set
 * around the fetch. It then selects the first session when no scroll target was given.
 */
package com.belsaren.android.footprint.ui.components.runningMode

import com.belsaren.android.footprint.Manager.getAllRunningSessions
import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.model.RunningDataRealmModel

/**
 * 加载历史记录数据效果
 * visible 为 true 时加载数据
 */
suspend fun RunningModeStartLoadEffect(
    visible: Boolean,
    scrollToSession: RunningDataRealmModel?,
    onSessionSelected: ((Long, Long) -> Unit)?,
    isLoading: MutableState<Boolean>,
    runningSessions: MutableState<List<RunningDataRealmModel>>
) {
    // When the view is hidden, this returns early and leaves the previous list and the loading
    // flag unchanged.
    if (!visible) return
    isLoading.value = true
    runningSessions.value = RealmModelManager.getInstance().getAllRunningSessions()
    isLoading.value = false

    // 如果有记录且没有指定 scrollToSession，默认选中第一条
    if (runningSessions.value.isNotEmpty() && scrollToSession == null) {
        // first() cannot throw here, because emptiness was checked just above.
        val first = runningSessions.value.first()
        onSessionSelected?.invoke(first.startTime, first.endTime)
    }
}
