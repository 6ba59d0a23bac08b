/*
 * Once scrolling stops, rounds the list's fractional scroll position to the nearest item. A
 * different index is reported as the new selection. If that index is already selected, the list is
 * animated so it lines up on it exactly.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.foundation.lazy.LazyListState
import kotlin.math.roundToInt

internal suspend fun snapToNearestItem(
    listState: LazyListState,
    totalItemSpace: Float,
    items: List<String>,
    selectedIndex: Int,
    onItemSelected: (Int) -> Unit
) {
    // Does nothing while a scroll or fling is still running.
    if (!listState.isScrollInProgress) {
        // Measure the laid-out span of the first visible item, including spacing, when possible
        val visibleItems = listState.layoutInfo.visibleItemsInfo
        val firstItem = visibleItems.firstOrNull { it.index == listState.firstVisibleItemIndex }
        val nextItem = visibleItems.firstOrNull { it.index == listState.firstVisibleItemIndex + 1 }
        val measuredSpace = if (firstItem != null && nextItem != null) {
            (nextItem.offset - firstItem.offset).toFloat()
        } else {
            0f
        }
        // Uses totalItemSpace when two adjacent items are not both visible or their measured gap
        // is not positive.
        val itemSpace = if (measuredSpace > 0f) measuredSpace else totalItemSpace
        // Round the fractional scroll position to the nearest item index
        val currentIndex = (listState.firstVisibleItemScrollOffset / itemSpace +
                listState.firstVisibleItemIndex
                ).roundToInt().coerceIn(0, items.lastIndex)

        // For example, first index 3 scrolled 30 px into a 50 px span gives 3.6, which rounds to
        // index 4. An unchanged index is realigned here instead of being reported.
        if (currentIndex != selectedIndex) {
            onItemSelected(currentIndex)
        } else {
            listState.animateScrollToItem(currentIndex)
        }
    }
}
