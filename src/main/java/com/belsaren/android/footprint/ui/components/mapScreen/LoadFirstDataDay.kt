/*
 * Puts the first day that has data into the pending query and today's local date into the snapshot
 * cache, then turns on auto-follow; unlike loadDataRangeAndMarkMapReady, it does not touch the
 * map-ready flag.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import app.mapscreen.MapScreenState
import com.belsaren.android.footprint.Manager.RealmModelManager
import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

suspend fun loadFirstDataDay(
    state: MapScreenState
) {
    val firstDay = RealmModelManager.getInstance().getFirstDataDay()
    val currentDate = firstDay
    state.pendingQuery.value = currentDate
    state.snapshotCache.value = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
    state.autoFollow.value = true
}
