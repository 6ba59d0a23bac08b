/*
 * Picks one of three behaviours by kind: 0 calls resetCustomPoi with the value as a key string and
 * the argument as a MutableRealm, 1 builds a TencentLifetimeRendererOnDispose, and any other kind
 * builds a PhotoOverlayDisposable.
 */
package com.belsaren.android.footprint.map.tencent

import androidx.compose.runtime.MutableState
import com.tencent.map.sdk.utilities.visualization.scatterplot.DotScatterPlotOverlay
import io.realm.kotlin.MutableRealm

class DisposeEffectFactory(private val value: Any, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> resetCustomPoi(value as String, p1 as MutableRealm)
            1 -> TencentLifetimeRendererOnDispose(value as MutableState<*>)
            else -> PhotoOverlayDisposable(value as MutableList<DotScatterPlotOverlay>)
        }
    }
}
