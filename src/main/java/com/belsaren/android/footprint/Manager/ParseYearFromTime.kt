/*
 * Counts one year's points from fromTime onward in the system time zone, asking parseMonthFromTime
 * for each month and summing its (total, foreign) pairs.
 */
package com.belsaren.android.footprint.Manager

import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toLocalDateTime

/**
 * 从指定时间解析某一年的所有有效点
 */
suspend fun CityDataManager.parseYearFromTime(year: Int, fromTime: Long): Pair<Int, Int> {
    var totalPoints = 0
    var foreignPoints = 0

    try {
        val repository = getRepository()
        val yearStart = LocalDate(year, 1, 1).atStartOfDayIn(TimeZone.currentSystemDefault()).epochSeconds
        val now = System.currentTimeMillis() / 1000
        val currentYear = Instant.fromEpochSeconds(now).toLocalDateTime(TimeZone.currentSystemDefault()).year
        // For the current year the range ends now; for other years it ends one second before the
        // next year's local midnight.
        val yearEnd = if (year == currentYear) now else LocalDate(year + 1, 1, 1).atStartOfDayIn(TimeZone.currentSystemDefault()).epochSeconds - 1

        // 确定解析起始时间
        val startTime = maxOf(fromTime, yearStart)
        // A fromTime after the year's end means there is nothing to parse, so no month is visited.
        if (startTime > yearEnd) {
            return Pair(0, 0) // 该年无需解析的数据
        }

        // 解析该年的每个月份
        for (month in 1..12) {
            try {
                // Each month gets the same year-wide bounds; a failing month is logged and skipped
                // while the others still add up.
                val monthResult = parseMonthFromTime(year, month, yearEnd, startTime)
                totalPoints += monthResult.first
                foreignPoints += monthResult.second
            } catch (e: Exception) {
                println("CityDataManager: 解析 $year-$month 失败: ${e.message}")
            }
        }
    } catch (e: Exception) {
        println("CityDataManager: 解析年份 $year 失败: ${e.message}")
        // A failure outside the month loop discards any sums gathered so far.
        return Pair(0, 0)
    }

    return Pair(totalPoints, foreignPoints)
}
