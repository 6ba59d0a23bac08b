/*
 * Packs two unrelated callbacks into one function object, chosen by kind. The untyped fields are
 * cast differently for each kind, so a caller must pass values matching the kind, or a
 * ClassCastException follows.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder

import dev.chrisbanes.haze.HazeState
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.ui.components.mapScreen.StayPoint
import com.belsaren.android.footprint.ui.components.mapScreen.TripEntry
import theme.AppTheme

internal class RecorderPanelCallback(
    private val items: Any?,
    private val kind: Int,
    private val target: Any?,
    private val config: Any?
) : (Any?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?) {
        when (kind) {
            // With kind 0, items is the stay list, target the HazeState and config the theme, and
            // one lazy row is added per stay.
            0 -> (p1 as LazyListScope).items((items as List<*>).size) { index -> RecorderPanelItemContent(items as List<TripEntry.Stay>, target as HazeState?, config as AppTheme.ThemeConfig)(this, index) }
            else -> { (config as MutableState<Boolean>).value = false; (items as (StayPoint, String) -> Unit).invoke(target as StayPoint, p1 as String) }
        }
    }
}
