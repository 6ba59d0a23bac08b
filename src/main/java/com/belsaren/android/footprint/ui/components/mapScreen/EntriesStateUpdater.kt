package com.belsaren.android.footprint.ui.components.mapScreen

import mapscreen.MapScreenState

class EntriesStateUpdater(
    val viewModel: MapScreenState
) : (List<*>, Double, Double, Double, Double) -> Unit {
    /**
     * Stores the entries and their bounds exactly as given. Nothing here checks that min does not
     * exceed max.
     */
    override fun invoke(entries: List<*>, minLat: Double, maxLat: Double, minLon: Double, maxLon: Double) {
        viewModel.steps.value = entries
        viewModel.minLat.value = minLat
        viewModel.maxLat.value = maxLat
        viewModel.minLon.value = minLon
        viewModel.maxLon.value = maxLon
    }
}
