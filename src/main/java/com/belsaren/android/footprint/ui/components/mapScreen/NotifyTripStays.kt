/*
 * Turns the trip's stay entries into RecorderStay records, dropping moves, and hands the list to a
 * callback.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import track.RecorderStay

internal fun CoroutineScope.notifyTripStays(
    onTripStaysChanged: (List<RecorderStay>) -> Unit,
    tripEntries: MutableState<List<TripEntry>>,
) {
    val entries = tripEntries.value
    onTripStaysChanged(
        entries.mapNotNull { tripEntry ->
            val stayEntry = tripEntry as? TripEntry.Stay ?: return@mapNotNull null
            // The stay's position in the full list, with moves included, decides whether it counts
            // as first or last.
            val entryIndex = entries.indexOf(tripEntry)
            // A stay counts as first when it leads the list or only follows a short move
            val isFirstEntry = entryIndex == 0 ||
                (entryIndex == 1 && entries[0].let { firstEntry ->
                    firstEntry is TripEntry.Move && firstEntry.pointCount < 5
                })
            val isLastEntry = entryIndex == entries.lastIndex
            RecorderStay(
                stayEntry.point.centerLat,
                stayEntry.point.centerLng,
                stayEntry.point.address,
                stayEntry.point.address,
                when {
                    isFirstEntry -> 1
                    isLastEntry -> 2
                    else -> 0
                },
            )
        },
    )
}
