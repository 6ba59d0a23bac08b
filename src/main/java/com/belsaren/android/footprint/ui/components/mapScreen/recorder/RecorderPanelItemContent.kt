/*
 * Renders the stay at a list position as a StayPill, passing the stay's point along with the
 * optional haze state and the theme config supplied at construction.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.belsaren.android.footprint.ui.components.mapScreen.TripEntry
import theme.AppTheme
import dev.chrisbanes.haze.HazeState

internal class RecorderPanelItemContent(
    private val items: List<TripEntry.Stay>,
    private val hazeState: HazeState?,
    private val themeConfig: AppTheme.ThemeConfig
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        StayPill(item.point, hazeState, themeConfig)
    }
}
