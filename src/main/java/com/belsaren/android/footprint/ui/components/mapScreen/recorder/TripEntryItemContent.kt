/*
 * Draws the lazy-list item at an index. It casts items[index] to a TripEntry and renders a StayRow
 * for a stay or a MoveRow for a move, passing the theme, haze state and callbacks through. Move
 * callbacks are wrapped so the caller receives the specific move along with the chosen mode or the
 * click.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder

import dev.chrisbanes.haze.HazeState
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.belsaren.android.footprint.ui.components.mapScreen.StayPoint
import com.belsaren.android.footprint.ui.components.mapScreen.TransportMode
import com.belsaren.android.footprint.ui.components.mapScreen.TripEntry
import theme.ThemeConfig

class TripEntryItemContent(
    private val items: List<*>,
    private val entries: List<TripEntry>,
    private val isToday: Boolean,
    private val themeConfig: ThemeConfig,
    private val hazeState: HazeState,
    private val onStayClick: (StayPoint) -> Unit,
    private val onStayRename: (StayPoint, String) -> Unit,
    private val onStayReset: suspend (StayPoint) -> Unit?,
    private val onStayOpenMap: ((StayPoint) -> Unit)?,
    private val onOverrideTransportMode: (TripEntry.Move, TransportMode) -> Unit,
    private val onMoveClick: (TripEntry.Move) -> Unit,
  ) {
  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
    // The unchecked cast throws if an item is not a TripEntry. isFirst is measured against items
    // but isLast against entries, so the two flags agree only when both lists index the same
    // entries.
    val entry: TripEntry = items[index] as TripEntry
    val isFirst: Boolean = (index == 0)
    val isLast: Boolean = index == entries.lastIndex
    when (entry) {
      is TripEntry.Stay -> {
        StayRow(stay = entry.point, isFirst = isFirst, isLast = isLast, isToday = isToday, themeConfig = themeConfig, hazeState = hazeState, onStayClick = onStayClick, onStayRename = onStayRename, onStayReset = onStayReset, onStayOpenMap = onStayOpenMap)
      }
      is TripEntry.Move -> {
        MoveRow(move = entry, isFirst = isFirst, isLast = isLast, themeConfig = themeConfig, onOverrideMode = {
          onOverrideTransportMode(entry, it)
        }, onMoveClick = {
          onMoveClick(entry)
        }, hazeState = hazeState)
      }
    }
  }
}
