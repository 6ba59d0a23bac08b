package com.belsaren.android.footprint.ui.components.trackOverview

import shared.ErrorHelpers

suspend fun heatmapPointsEffect(
    heatmapPoints: List<GlobeMarkerData>
) {
    // An empty list returns normally; any element at all makes this throw.
    if (heatmapPoints.isNotEmpty()) {
        val iterator = heatmapPoints.iterator()
        // Any element reaching this point is not expected
        if (iterator.hasNext()) {
            throw ErrorHelpers.unexpectedElement(iterator)
        }
    }
}
