package com.belsaren.android.footprint.ui.components.mapScreen

import app.mapscreen.MapScreenState
import kotlinx.coroutines.delay

suspend fun applyModeAfterDelay(state: MapScreenState, newMode: TimeRangeType) {
    // The range is computed after the 150 ms wait, from lastTapTime as it is then.
    delay(150L)
    val (firstTime, lastTime) = dateRangeForMode(state.lastTapTime, newMode)
    state.lastTapTime = firstTime.toLong()
    state.lastFixTime = lastTime.toLong()
}
