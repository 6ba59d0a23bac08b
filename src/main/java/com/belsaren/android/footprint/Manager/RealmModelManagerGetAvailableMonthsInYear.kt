/*
 * Lists the months of a year that have step records. It queries a local-time-zone window from 1
 * January up to the next 1 January and converts each matching record's dataTime to its month
 * number. The month numbers are returned without duplicates in ascending order, each between 1 and
 * 12.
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
 * 获取指定年份有数据的月份列表
 */
internal suspend fun RealmModelManager.getAvailableMonthsInYear(year: Int): List<Int> {
    val startOfYear = RealmModelManager.run {
        LocalDate(year, 1, 1).atStartOfDayIn(TimeZone.currentSystemDefault()).epochSeconds
    }
    val endOfYear = RealmModelManager.run {
        LocalDate(year + 1, 1, 1).atStartOfDayIn(TimeZone.currentSystemDefault()).epochSeconds
    }
    
    // Distinct on dayOfThisyear keeps one record for each value of that field, which reduces how
    // many objects are mapped below.
    val results = realm.query<StepDataRealmModel>(
        "dataTime >= $0 && dataTime < $1",
        startOfYear, endOfYear
    ).distinct("dayOfThisyear").find()
    
    // The Kotlin distinct is still needed here because many days fall in the same month.
    return results.map { stepData ->
        Instant.fromEpochSeconds(stepData.dataTime)
            .toLocalDateTime(TimeZone.currentSystemDefault())
            .date.monthNumber
    }.distinct().sorted()
}
