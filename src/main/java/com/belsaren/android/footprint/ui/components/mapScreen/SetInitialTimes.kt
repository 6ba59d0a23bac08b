/*
 * Finds today's start in the system time zone and writes its epoch seconds to both lastTapTime and
 * lastFixTime.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import kotlinx.coroutines.CoroutineScope
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toLocalDateTime
import app.mapscreen.MapScreenState

suspend fun CoroutineScope.setInitialTimes(state: MapScreenState) {
    // 设置轨迹起止时间为今天零点
    val currentTime = Clock.System.now()
    // Going to a local date and back drops the time of day. If midnight is skipped, the day's
    // first valid instant is used.
    val startOfToday = currentTime
        .toLocalDateTime(TimeZone.currentSystemDefault())
        .date
        .atStartOfDayIn(TimeZone.currentSystemDefault())
    val epochSecond = startOfToday.epochSeconds
    state.lastTapTime.value = epochSecond
    state.lastFixTime.value = epochSecond
}
