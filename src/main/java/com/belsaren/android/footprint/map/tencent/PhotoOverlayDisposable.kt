/*
 * Removes every scatter overlay held in the list from the map when the effect is disposed, then
 * empties the list so nothing is removed twice.
 */
package com.belsaren.android.footprint.map.tencent

import androidx.compose.runtime.DisposableEffectResult
import com.tencent.map.sdk.utilities.visualization.scatterplot.DotScatterPlotOverlay

class PhotoOverlayDisposable(private val scatterOverlayList: MutableList<DotScatterPlotOverlay>) : DisposableEffectResult {
    override fun dispose() {
        scatterOverlayList.forEach { it.remove() }
        scatterOverlayList.clear()
    }
}
