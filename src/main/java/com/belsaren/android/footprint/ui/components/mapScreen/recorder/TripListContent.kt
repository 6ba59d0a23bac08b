/*
 * Builds the lazy list for one trip. A header always comes first; an empty point list adds only a
 * placeholder, while a non-empty one adds one row per point followed by a footer. The row renderer
 * receives every callback and the shared list state, so item interactions go straight back to the
 * caller. For example, 3 points give header, 3 rows and footer, which is 5 entries.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.geometry.Rect
import com.belsaren.android.footprint.model.StepDataRealmModel
import state.TripListState
import theme.ThemeConfig

class TripListContent(private val points: List<StepDataRealmModel>, private val startTime: Long, private val zoom: Float, private val colorIndex: Int, private val startLatitude: Double, private val startLongitude: Double, private val endLatitude: Double, private val endLongitude: Double, private val mapStyle: ThemeConfig, private val expanded: Boolean, private val listState: TripListState, private val onDelete: (StepDataRealmModel) -> Unit, private val onClick: (Int, StepDataRealmModel) -> Unit, private val onLongClick: (Int, StepDataRealmModel) -> Unit, private val onSelect: (StepDataRealmModel) -> Unit, private val onToggle: (Rect, StepDataRealmModel) -> Unit, private val onConfirmDelete: (StepDataRealmModel) -> Unit) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // The header is added even when there are no points, and it receives the trip's start
        // time, zoom and start and end coordinates.
        scope.item(content = composableLambdaInstance(-237813764, true, TripListHeader(points, startTime, zoom, colorIndex, startLatitude, startLongitude, endLatitude, endLongitude, mapStyle)))
        // An empty trip gets no footer, only header and placeholder.
        if (points.isEmpty()) {
            scope.item(content = composableLambdaInstance(875769239, true, TripListEmpty(mapStyle)))
        } else {
            val count = points.size
            val itemContent = composableLambdaInstance(-1091073711, true, TripListItem(points, points, expanded, mapStyle, listState, onDelete, onClick, onLongClick, onSelect, onToggle, onConfirmDelete))
            val contentType = TripListItemContentType(points)
            // With a null key the rows are identified by position, and their content type is
            // derived from the point list.
            scope.items(count, null, contentType, itemContent)
            scope.item(content = composableLambdaInstance(-4591200, true, TripListFooter(mapStyle)))
        }
    }
}
