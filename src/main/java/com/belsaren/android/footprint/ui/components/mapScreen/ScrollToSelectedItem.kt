/*
 * Animates the lazy list to the selected point. An index outside dayPoints, such as -1 or one past
 * the end, is ignored, so no scroll is attempted.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.foundation.lazy.LazyListState
import com.belsaren.android.footprint.model.StepDataRealmModel

suspend fun scrollToSelectedItem(
    selectedIndex: Int,
    dayPoints: List<StepDataRealmModel>,
    listState: LazyListState
) {
    if (selectedIndex !in dayPoints.indices) return
    listState.animateScrollToItem(selectedIndex)
}
