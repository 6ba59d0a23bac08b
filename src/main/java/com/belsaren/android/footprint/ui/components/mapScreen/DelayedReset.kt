/*
 * Waits 300 ms, then sets the shared refreshing flag to true.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import kotlinx.coroutines.delay
import app.mapscreen.MapScreenState

suspend fun delayedReset(state: MapScreenState){
    delay(300)
    state.refreshing.value = true
}
