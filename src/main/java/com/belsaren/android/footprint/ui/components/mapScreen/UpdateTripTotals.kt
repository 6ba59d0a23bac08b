/*
 * Sums stay and move durations in seconds across the trip entries and stores the totals as hours.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private fun CoroutineScope.updateTripTotals(
    tripEntries: MutableState<List<TripEntry>>,
    totalMoveHours: MutableState<Double>,
    totalStayHours: MutableState<Double>,
) {
    var moveSec = 0L
    var staySec = 0L
    tripEntries.value.forEach { entry ->
        when (entry) {
            is TripEntry.Stay -> staySec += entry.point.leaveSec - entry.point.enterSec
            is TripEntry.Move -> moveSec += entry.endSec - entry.startSec
        }
    }
    // Dividing by 3600.0 gives fractional hours; for example, 5400 seconds becomes 1.5.
    totalMoveHours.value = moveSec / 3600.0
    totalStayHours.value = staySec / 3600.0
}
