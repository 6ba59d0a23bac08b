/*
 * Writes a list of entries and its latitude and longitude bounds into the shared map screen state,
 * one state field per argument.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import app.mapscreen.MapScreenState
import com.belsaren.android.footprint.model.StepDataRealmModel

class EntriesStateUpdater(
    val viewModel: MapScreenState
) : (List<*>, Double, Double, Double, Double) -> Unit {
    override fun invoke(entries: List<*>, minLat: Double, maxLat: Double, minLon: Double, maxLon: Double) {
        @Suppress("UNCHECKED_CAST")
        viewModel.steps.value = entries as List<StepDataRealmModel>
        viewModel.minLat.value = minLat
        viewModel.maxLat.value = maxLat
        viewModel.minLon.value = minLon
        viewModel.maxLon.value = maxLon
    }
}
