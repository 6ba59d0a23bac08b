/*
 * Counts one local day's step records like getDataPointCountForDay, but catches any failure,
 * including an impossible date, and returns 0.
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
 * 查询指定日期的数据量（统计数据条数）
 * @param year 年份（如 2025）
 * @param month 月份（1-12）
 * @param day 日期（1-31）
 * @return 该日期的数据量（条数）
 */
fun RealmModelManager.getDayDataCount(year: Int, month: Int, day: Int): Int {
    return try {
        // 1. 计算目标日期的起始/结束秒级时间戳
        val startTimestamp = LocalDate(year, month, day)
            .atStartOfDayIn(TimeZone.currentSystemDefault())
            .epochSeconds // 秒级时间戳

        // Adding one DatePeriod day and then taking midnight in the zone, instead of adding 86400
        // seconds, keeps the range on calendar days across DST shifts.
        val endTimestamp = LocalDate(year, month, day)
            .plus(DatePeriod(days = 1))
            .atStartOfDayIn(TimeZone.currentSystemDefault())
            .epochSeconds // 秒级时间戳

        // The Long count from Realm is narrowed with toInt.
        realm.query<StepDataRealmModel>(
            "dataTime >= $0 AND dataTime < $1",
            startTimestamp,
            endTimestamp
        )
            .count() // 直接统计数量
            .find()
            .toInt()
    } catch (e: Exception) {
        // A caller cannot tell a failure from an empty day, since both return 0.
        println("RealmModelManager: 获取日期数据量失败: ${e.message}")
        0
    }
}
