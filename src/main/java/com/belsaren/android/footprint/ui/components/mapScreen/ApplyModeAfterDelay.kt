/*
 * After a fixed 150 ms suspension, replaces the tap and fix times with the date range
 * dateRangeForMode returns for the new mode and current tap time.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import app.mapscreen.MapScreenState
import kotlinx.coroutines.delay

suspend fun applyModeAfterDelay(state: MapScreenState, newMode: MapLayerModel) {
    delay(150L)
    val (firstTime, lastTime) = dateRangeForMode(state.lastTapTime.value, newMode)
    state.lastTapTime.value = firstTime.toLong()
    state.lastFixTime.value = lastTime.toLong()
}
