/*
 * Lists the month/day pairs in a year that have stored step data. The system time zone is used
 * both for the year bounds and for turning each dataTime back into a calendar date.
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
 * 获取指定年份的所有日期
 * @param year 需要查询的年份
 * @return 返回降序排列的日期列表，每个元素为月,日的 Pair
 */
internal suspend fun RealmModelManager.getAllDaysInYearQuery(year: Int): List<Pair<Int, Int>> {
    // 使用 LocalDate 获取当年第一天的 epochSecond
    val firstDay = LocalDate(year, 1, 1).atStartOfDayIn(
        TimeZone.currentSystemDefault()
    ).epochSeconds
    // 使用 LocalDate 获取下一年第一天的 epochSecond
    val lastDay = LocalDate(year + 1, 1, 1).atStartOfDayIn(
        TimeZone.currentSystemDefault()
    ).epochSeconds

    // 直接使用 dataTime 过滤日期范围
    val result = realm.query<StepDataRealmModel>("dataTime >= $0 && dataTime < $1", firstDay, lastDay)
        .distinct("dayOfThisyear")
        .find()

    val daysList = mutableListOf<Pair<Int, Int>>()

    // distinct on dayOfThisyear leaves one object per value of that field, so each day is
    // converted once, with dataTime read as epoch seconds.
    result.forEach {
        // 将 Unix 时间戳转换为 Instant
        val instant = Instant.fromEpochSeconds(it.dataTime)
        // 使用系统默认时区将 Instant 转换为本地日期时间
        val zonedDateTime = instant.toLocalDateTime(TimeZone.currentSystemDefault())
        // 提取月和日
        daysList.add(Pair(zonedDateTime.monthNumber,zonedDateTime.dayOfMonth))
    }

    // distinct() drops repeated pairs before the sort, which gives an order such as (12,3),
    // (12,1), (1,15).
    return daysList.distinct().sortedWith(compareByDescending<Pair<Int, Int>> { it.first }
        .thenByDescending { it.second })
}
