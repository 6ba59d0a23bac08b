/*
 * Renders the date row at a given index from a list of (month, day) pairs. Clicking the row
 * reports that pair to `onDaySelected`.
 */
package com.belsaren.android.footprint.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import theme.ThemeConfig

private class DateItemContent(
    private val items: List<Pair<Int, Int>>,
    private val year: Int?,
    private val month: Int?,
    private val selectedDay: Int?,
    private val themeConfig: ThemeConfig,
    private val onDaySelected: (Pair<Int, Int>) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val monthDay = items[i]
        val monthValue = monthDay.first
        // A row is selected only when both `month` and `selectedDay` are set and both match. For
        // example, `month=3` and `selectedDay=14` select (3,14) but not (4,14). A null month
        // selects nothing.
        val isSelected = (month != null && monthValue == month &&
            selectedDay != null && monthDay.second == selectedDay)
        
        DateItem(
            year = year,
            day = DayEntry(monthDay.first, monthDay.second),
            isSelected = isSelected,
            themeConfig = themeConfig,
            onClick = {
                onDaySelected(monthDay)
            }
        )
    }
}
