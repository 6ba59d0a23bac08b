/*
 * Removes every scatter overlay in the shared list and empties it when this composable leaves the
 * composition.
 */
package com.belsaren.android.footprint.map.tencent

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import com.tencent.map.sdk.utilities.visualization.scatterplot.DotScatterPlotOverlay

/**
 * 管理 Lifetime 渲染器的副作用（资源清理）
 */
@Composable
public fun LifetimeRendererDisposable(
    scatterOverlayList: MutableState<MutableList<DotScatterPlotOverlay>>
) {
    // The Unit key keeps recomposition from restarting the effect, so cleanup runs only at
    // disposal.
    DisposableEffect(Unit) {
        onDispose {
            // Clean up scatter plot overlays on exit
            scatterOverlayList.value.forEach { 
                it.remove() 
            }
            scatterOverlayList.value.clear()
        }
    }
}
