/*
 * Finds which days of a month have step records. It turns the month's bounds into epoch seconds in
 * the device's time zone and fetches the records in that window. Each record's dataTime is then
 * mapped back to a local day of the month, and the days are returned without duplicates in
 * ascending order.
 */
package com.belsaren.android.footprint.Manager

import com.belsaren.android.footprint.model.StepDataRealmModel
import io.realm.kotlin.ext.query
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toLocalDateTime

/**
 * 获取指定月份中有数据的日期
 */
internal suspend fun RealmModelManager.getAvailableDaysInMonth(year: Int, month: Int): List<Int> {
    val startOfMonth = RealmModelManager.run {
        LocalDate(year, month, 1).atStartOfDayIn(TimeZone.currentSystemDefault()).epochSeconds
    }
    // December rolls over to 1 January of the next year, because month 13 is not a valid LocalDate
    // month.
    val endOfMonth = if (month == 12) {
        LocalDate(year + 1, 1, 1).atStartOfDayIn(TimeZone.currentSystemDefault()).epochSeconds
    } else {
        LocalDate(year, month + 1, 1).atStartOfDayIn(TimeZone.currentSystemDefault()).epochSeconds
    }
    
    val results = realm.query<StepDataRealmModel>(
        "dataTime >= $0 && dataTime < $1",
        startOfMonth, endOfMonth
    ).find()
    
    // Several records on the same day collapse into one entry; for example, records on days 3, 3
    // and 1 give [1, 3].
    return results.map { stepData ->
        Instant.fromEpochSeconds(stepData.dataTime)
            .toLocalDateTime(TimeZone.currentSystemDefault())
            .date.dayOfMonth
    }.distinct().sorted()
}
