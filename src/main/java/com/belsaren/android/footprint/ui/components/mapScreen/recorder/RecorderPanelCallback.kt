package com.belsaren.android.footprint.ui.components.mapScreen.recorder

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.ui.components.mapScreen.StayPoint
import theme.AppTheme

internal class RecorderPanelCallback(
    private val items: Any?,
    private val kind: Int,
    private val target: Any?,
    private val config: Any?
) : (Any?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?) {
        // kind 0 reads the argument as a LazyListScope and adds one row per list entry. Any other
        // kind clears the boolean state, then passes the stay point and the argument as the name.
        // Mismatched argument types throw ClassCastException.
        when (kind) {
            0 -> (p1 as LazyListScope).items(items as List<*>) { item -> RecorderPanelItemContent(item, target as t2.n?, config as AppTheme.ThemeConfig) }
            else -> { (config as MutableState<Boolean>).value = false; (items as (StayPoint, String) -> Unit).invoke(target as StayPoint, p1 as String) }
        }
    }
}
