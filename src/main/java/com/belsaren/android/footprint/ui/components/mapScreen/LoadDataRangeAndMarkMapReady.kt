/*
 * Reads the first day that has data into the pending query and today's date in the system time
 * zone into the snapshot cache, then sets the map-ready flag once both values are in place.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import app.mapscreen.MapScreenState
import com.belsaren.android.footprint.Manager.RealmModelManager
import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

suspend fun loadDataRangeAndMarkMapReady(
    state: MapScreenState
) {
    val firstDay = RealmModelManager.getInstance().getFirstDataDay()
    val firstDate = firstDay
    state.pendingQuery.value = firstDate
    state.snapshotCache.value = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
    state.mapReady.value = true
}
