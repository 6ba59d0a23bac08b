/*
 * Performs one data refresh, but only when the view is visible, a start time is set and the timer
 * has ticked at least once. It passes true once for each new resumeTrigger value and records that
 * value, so later calls pass false.
 */
package com.belsaren.android.footprint.ui.components.runningMode

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState

internal suspend fun runningAutoUpdate(
    isVisible: Boolean,
    startTime: Long,
    updateData: suspend (Boolean) -> Unit,
    elapsedSeconds: MutableLongState,
    resumeTrigger: MutableIntState,
    lastHandledResumeTrigger: MutableIntState,
) {
    if (isVisible && startTime > 0 && elapsedSeconds.longValue > 0) {
        val shouldFocus = resumeTrigger.intValue != lastHandledResumeTrigger.intValue
        if (shouldFocus) {
            lastHandledResumeTrigger.intValue = resumeTrigger.intValue
        }
        updateData(shouldFocus)
    }
}
