/*
 * Counts the step records on one local calendar day by turning the date into a half-open range of
 * seconds in the device's time zone.
 */
package com.belsaren.android.footprint.Manager

import com.belsaren.android.footprint.model.StepDataRealmModel
import io.realm.kotlin.ext.query
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.plus

/**
 * 获取指定日期数据点数量
 * @param year 年份
 * @param month 月份
 * @param day 日期
 * @return 该日期的数据点数量
 */
fun RealmModelManager.getDataPointCountForDay(year: Int, month: Int, day: Int): Int {
    // An impossible date, such as month 13, throws from LocalDate, and nothing here catches it.
    val startTimestamp = LocalDate(year, month, day)
        .atStartOfDayIn(TimeZone.currentSystemDefault())
        .epochSeconds // 秒级时间戳
    // The end is the next day's local midnight. In UTC, 2025-01-01 gives the range 1735689600 to
    // 1735776000. A day with a DST change spans 23 or 25 hours.
    val endTimestamp = LocalDate(year, month, day)
        .plus(DatePeriod(days = 1))
        .atStartOfDayIn(TimeZone.currentSystemDefault())
        .epochSeconds // 秒级时间戳

    return realm.query<StepDataRealmModel>(
        "dataTime >= $0 && dataTime < $1",
        startTimestamp,
        endTimestamp
    )
        .count()
        .find()
        .toInt()
}
