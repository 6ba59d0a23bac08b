package com.belsaren.android.footprint.ui.components.mapScreen

import mapscreen.MapScreenState

class TrackStateUpdater(
    val viewModel: MapScreenState
) : (List<*>, Double, Double, Double, Int, w4.v_2, List<*>) -> Unit {
    override fun invoke(
        points: List<*>,
        trackDistance: Double,
        speedFactor: Double,
        smoothing: Double,
        gridSize: Int,
        date: w4.v_2,
        stayPoints: List<*>
    ) {
        // points go to overlays and stayPoints to legend. buffering is set true only after every
        // other field is written.
        viewModel.overlays.value = points
        viewModel.legend.value = stayPoints
        viewModel.trackDistance.value = trackDistance
        viewModel.speedFactor.value = speedFactor
        viewModel.smoothing.value = smoothing
        viewModel.gridSize.value = gridSize
        viewModel.activeRoute.value = date
        viewModel.buffering.value = true
    }
}
