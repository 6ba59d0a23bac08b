/*
 * Applies edits from the map screen's entry list as a two-argument callback. Kind 0 changes a
 * move's transport mode, and any other kind renames a stay point. Each branch first swaps the
 * matching entry into a copied list and writes that list back to the Compose state, so the screen
 * updates at once. It then launches a coroutine to store the change. Both arguments are cast
 * without checks, so callers must pass the types that match kind.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MapEntryUpdater(
    private val scope: CoroutineScope,
    private val entriesState: MutableState<List<TripEntry>>,
    private val context: Context,
    private val kind: Int // 0 -> move, other -> stay
) : Function2<Any?, Any?, Unit> {
    override fun invoke(p1: Any?, p2: Any?) {
        when (kind) {
            0 -> {
                val entry = p1 as TripEntry.Move
                val newMode = p2 as TransportMode
                val list = entriesState.value.toMutableList()
                // indexOf matches by equality, so the move entry must equal the stored one field
                // for field.
                val idx = list.indexOf(entry)
                if (idx >= 0 && list[idx] is TripEntry.Move) {
                    val updated = (list[idx] as TripEntry.Move).copy(transportMode = newMode)
                    list[idx] = updated
                }
                // The list is written back even when nothing matched, and the store call below
                // still runs.
                entriesState.value = list

                // The original entry is passed, not the updated copy, so the stored change can
                // find the entry by its old value.
                scope.launch {
                    applyTransportModeChange(
                        context,
                        entry,
                        newMode
                    )
                }
            }

            else -> {
                val point = p1 as StayPoint
                val newName = p2 as String
                val list = entriesState.value.toMutableList()
                // Stays are matched by their point, and only the first match is changed.
                val idx = list.indexOfFirst { it is TripEntry.Stay && it.point == point }
                if (idx >= 0) {
                    val old = list[idx] as TripEntry.Stay
                    // copy keeps every other field of the point and replaces only address.
                    val updatedPoint = old.point.copy(address = newName)
                    list[idx] = TripEntry.Stay(updatedPoint)
                }
                entriesState.value = list

                scope.launch {
                    renameStayPoint(
                        context,
                        point,
                        newName
                    )
                }
            }
        }
    }
}
