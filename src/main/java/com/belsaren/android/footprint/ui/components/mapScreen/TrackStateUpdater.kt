/*
 * Publishes a computed track and its parameters into the shared map screen state in one call,
 * setting the buffering flag to true as the last step.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import app.mapscreen.MapScreenState
import kotlinx.datetime.LocalDate

class TrackStateUpdater(
    val viewModel: MapScreenState
) : (List<*>, Double, Double, Double, Int, LocalDate, List<*>) -> Unit {
    override fun invoke(
        points: List<*>,
        trackDistance: Double,
        speedFactor: Double,
        smoothing: Double,
        gridSize: Int,
        date: LocalDate,
        stayPoints: List<*>
    ) {
        // Both lists are cast without element checks; stayPoints is stored as the legend strings.
        @Suppress("UNCHECKED_CAST")
        viewModel.overlays.value = points as List<Any>
        @Suppress("UNCHECKED_CAST")
        viewModel.legend.value = stayPoints as List<String>
        viewModel.trackDistance.value = trackDistance
        viewModel.speedFactor.value = speedFactor
        viewModel.smoothing.value = smoothing
        viewModel.gridSize.value = gridSize
        viewModel.activeRoute.value = date
        viewModel.buffering.value = true
    }
}
