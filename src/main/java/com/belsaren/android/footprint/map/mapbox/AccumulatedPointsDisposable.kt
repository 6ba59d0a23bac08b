/*
 * Empties the shared accumulated point list when the owning Compose effect is disposed, so a later
 * render starts from no points.
 */
package com.belsaren.android.footprint.map.mapbox

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.mapbox.geojson.Point

class AccumulatedPointsDisposable(
    private val accumulatedPoints: MutableState<MutableList<Point>>
) :
    DisposableEffectResult {
    override fun dispose() {
        accumulatedPoints.value.clear()
    }
}
