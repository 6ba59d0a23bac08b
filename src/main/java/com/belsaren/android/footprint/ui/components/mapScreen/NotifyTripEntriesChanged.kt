/*
 * Forwards the current trip entries and their four totals to a callback as plain values, reading
 * each state once at call time.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private fun CoroutineScope.notifyTripEntriesChanged(
    onTripEntriesChanged: (
        entries: List<TripEntry>,
        totalDistance: Double,
        totalHours: Double,
        totalMoveHours: Double,
        totalStayHours: Double,
    ) -> Unit,
    tripEntries: MutableState<List<TripEntry>>,
    totalDistance: MutableState<Double>,
    totalHours: MutableState<Double>,
    totalMoveHours: MutableState<Double>,
    totalStayHours: MutableState<Double>,
) {
    // All the totals are Doubles, so swapping arguments would still compile; keep this order.
    onTripEntriesChanged(
        tripEntries.value,
        totalDistance.value,
        totalHours.value,
        totalMoveHours.value,
        totalStayHours.value,
    )
}
