/*
 * Copies an external set of selected timestamps into local state; a null set leaves the current
 * selection unchanged.
 */
package com.belsaren.android.footprint.ui.components

import androidx.compose.runtime.MutableState

fun DetailPointsSelector(
    externalSelectedDataTimePoints: Set<Long>?,
    selectedDataTimePoints: MutableState<Set<Long>>
) {
    if (externalSelectedDataTimePoints != null) {
        selectedDataTimePoints.value = externalSelectedDataTimePoints
    }
}
