/*
 * Recomputes elapsed seconds from the wall clock once per second and clamps a start time in the
 * future to 0. The loop condition uses fixed parameters, so the loop runs until its coroutine is
 * cancelled.
 */
package com.belsaren.android.footprint.ui.components.runningMode

import androidx.compose.runtime.MutableLongState
import kotlinx.coroutines.delay

internal suspend fun runningElapsedTimer(
    isVisible: Boolean,
    startTime: Long,
    elapsedSeconds: MutableLongState,
) {
    while (isVisible && startTime > 0) {
        val currentTime = System.currentTimeMillis() / 1000
        elapsedSeconds.longValue = if (currentTime >= startTime) {
            currentTime - startTime
        } else {
            0L
        }
        delay(1000)
    }
}
