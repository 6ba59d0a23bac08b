/*
 * Works like the month query but spans 365 days: all step records from the start of the local day
 * 365 days ago through now, in ascending dataTime order. Exceptions are printed and return an
 * empty list.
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

// 获取最近一年数据
suspend fun RealmModelManager.getRecentYearTrackPoints(): List<StepDataRealmModel> {
    return try {
        val recentDate = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
        // A fixed count of 365 days rather than a calendar year, so the window does not shift for
        // leap years.
        val yearStartTimestamp = recentDate.minus(365, DateTimeUnit.DAY).atStartOfDayIn(TimeZone.currentSystemDefault()).epochSeconds
        // The upper bound is the current instant, read after the start bound; records stamped
        // later than now are left out.
        val nowTimestamp = Clock.System.now().epochSeconds
        val result = realm.query<StepDataRealmModel>(
            "dataTime >= $0 AND dataTime <= $1",
            yearStartTimestamp,
            nowTimestamp
        )
            .sort("dataTime", Sort.ASCENDING)
            .find()
            .toList()
        result
    } catch (e: Exception) {
        println("RealmModelManager: 获取最近一年数据失败: ${e.message}")
        emptyList()
    }
}
