/*
 * Builds the lazy-list row for one step data point at a given index by looking it up in `items`.
 * It derives the row's selection and highlight flags from the shared selection state, then binds
 * each row callback to that specific point.
 */
package com.belsaren.android.footprint.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.belsaren.android.footprint.model.StepDataRealmModel
import theme.ThemeConfig

private class DataPointItemContent(
    private val items: List<StepDataRealmModel>,
    private val selectedDataTimePoints: Set<Long>,
    private val singleSelectedDataPoint: StepDataRealmModel?,
    private val isEditMode: Boolean,
    private val isPreDeleteMode: Boolean,
    private val themeConfig: ThemeConfig,
    private val onDataPointClick: (StepDataRealmModel) -> Unit,
    private val onDataPointSelectionChanged: (Long, Boolean) -> Unit,
    private val onDataPointInfoClick: (StepDataRealmModel) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val dataPoint = items[i]
        // The count shown is one-based: the item at index 0 displays 1.
        val index = i + 1
        // Selection is matched by `dataTime`, so points that share a `dataTime` are selected
        // together.
        val isSelected = selectedDataTimePoints.contains(dataPoint.dataTime)
        // A null `singleSelectedDataPoint` compares null with a Long, so no row is highlighted.
        val isSingleSelected = singleSelectedDataPoint?.dataTime == dataPoint.dataTime
        DataPointItem(
            model = dataPoint,
            count = index,
            isSelected = isSelected,
            isHighlighted = isSingleSelected,
            isEditMode = isEditMode,
            isPreDeleteMode = isPreDeleteMode,
            themeConfig = themeConfig,
            onSelect = { onDataPointClick(dataPoint) },
            onToggle = { onDataPointSelectionChanged(dataPoint.dataTime, it) },
            onDelete = { onDataPointInfoClick(dataPoint) }
        )
    }
}
