/*
 * Adapts a Compose MutableState into a flow collector, so each emitted location, null included,
 * replaces the state's value and recomposes its readers.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import android.location.Location
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class CurrentLocationCollector(
    private val currentLocation: MutableState<Location?>
) : FlowCollector<Location?> {
    override suspend fun emit(value: Location?) {
        currentLocation.value = value
    }
}
