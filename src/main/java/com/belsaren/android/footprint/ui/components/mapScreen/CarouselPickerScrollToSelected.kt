/*
 * Animates the list until the selected index is the first visible item.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollToSelectedItem(
    listState: LazyListState,
    selectedIndex: Int
) {
    listState.animateScrollToItem(selectedIndex)
}
