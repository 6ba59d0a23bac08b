/*
 * Increases the retry counter only when the state is both expanded and hidden and a location is
 * present; in any other case it leaves the counter unchanged.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import android.location.Location
import androidx.compose.runtime.MutableState
import app.mapscreen.MapScreenState

fun incrementRetryAttempts(state: MapScreenState, currentLocation: MutableState<Location?>) {
    if (!state.expanded.value || !state.hidden.value) return
    if (currentLocation.value == null) return
    state.retryAttempts.value++
}
