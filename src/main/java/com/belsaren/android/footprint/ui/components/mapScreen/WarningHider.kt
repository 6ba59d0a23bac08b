/*
 * If refreshing is set, waits one second and clears it, undoing what delayedReset sets.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import kotlinx.coroutines.delay
import app.mapscreen.MapScreenState

suspend fun warningHider(state: MapScreenState){
    if(state.refreshing.value){
        delay(1000)
        state.refreshing.value = false
    }
}
