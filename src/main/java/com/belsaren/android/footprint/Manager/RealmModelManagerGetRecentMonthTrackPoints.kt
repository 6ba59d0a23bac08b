/*
 * Reads every step record from the start of the local day 30 days ago up to the current instant,
 * oldest first, as a plain list. Errors are printed and return an empty list, so callers cannot
 * tell a failure from a month with no records.
 */
package com.belsaren.android.footprint.Manager

import com.belsaren.android.footprint.model.StepDataRealmModel
import io.realm.kotlin.ext.query
import io.realm.kotlin.query.Sort
import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.minus
import kotlinx.datetime.toLocalDateTime

// 获取最近30天的数据
suspend fun RealmModelManager.getRecentMonthTrackPoints(): List<StepDataRealmModel> {
    return try {
        val recentDate = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
        // Unlike the daily stats, this range includes today up to now, and both bounds are
        // inclusive.
        val monthStartTimestamp = recentDate.minus(30, DateTimeUnit.DAY).atStartOfDayIn(TimeZone.currentSystemDefault()).epochSeconds
        // Read from the clock separately from recentDate, so the window always ends at the moment
        // of the query.
        val nowTimestamp = Clock.System.now().epochSeconds
        val result = realm.query<StepDataRealmModel>(
            "dataTime >= $0 AND dataTime <= $1",
            monthStartTimestamp,
            nowTimestamp
        )
            .sort("dataTime", Sort.ASCENDING)
            .find()
            .toList()
        result
    } catch (e: Exception) {
        println("RealmModelManager: 获取最近30天数据失败: ${e.message}")
        emptyList()
    }
}
