/*
 * Renders the year at the given index as a YearItem and marks it selected when it equals
 * selectedYear.
 */
package com.belsaren.android.footprint.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import theme.ThemeConfig

/**
 * 年份项内容实现
 */
@Composable
internal fun YearItemContent(
    items: List<Int>,
    selectedYear: Int?,
    themeConfig: ThemeConfig,
    onYearSelected: (Int) -> Unit,
    scope: LazyItemScope,
    index: Int
) {
    val year = items[index]
    // A null selectedYear leaves every item unselected.
    val isSelected = selectedYear != null && year == selectedYear
    YearItem(
        year = year,
        isSelected = isSelected,
        themeConfig = themeConfig,
        onClick = { onYearSelected(year) }
    )
}
