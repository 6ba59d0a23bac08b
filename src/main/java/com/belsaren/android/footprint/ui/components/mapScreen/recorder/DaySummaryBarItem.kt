/*
 * Renders a day's summary for a lazy-list item as one StayDurationEvaluationBar, fed with the
 * entries, selected date, initial progress, stay count, distance and hour totals that this
 * instance holds, plus 8 dp bottom padding.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belsaren.android.footprint.ui.components.mapScreen.TripEntry
import theme.ThemeConfig

/**
 * Every value is fixed at construction, so a different day or new totals need a new instance.
 */
internal class DaySummaryBarItem(
    private val entries: List<TripEntry>,
    private val selectedDateEpochSec: Long,
    private val initialProgress: Float,
    private val staysCount: Int,
    private val totalDistance: Double,
    private val totalHours: Double,
    private val totalMoveHours: Double,
    private val totalStayHours: Double,
    private val themeConfig: ThemeConfig,
  ) {
  @Composable
  operator fun invoke(item: LazyItemScope) {
    StayDurationEvaluationBar(
      entries = entries,
      dayStartSec = selectedDateEpochSec,
      progressInit = initialProgress,
      count = staysCount,
      distanceKm = totalDistance,
      durationHours = totalHours,
      stayHours = totalMoveHours,
      placeHours = totalStayHours,
      theme = themeConfig,
      modifier = Modifier.padding(bottom = 8.dp),
    )
  }
}
