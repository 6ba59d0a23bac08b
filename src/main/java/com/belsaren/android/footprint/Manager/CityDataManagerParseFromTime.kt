/*
 * Walks each calendar year from the one holding fromTime up to the current year, both taken in the
 * system time zone. Each year goes to parseYearFromTime on the IO dispatcher, and the processed
 * and successful day counts it returns are summed. An error in one year is logged and the loop
 * goes on to the next year.
 */
package com.belsaren.android.footprint.Manager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

internal suspend fun CityDataManager.parseFromTime(fromTime: Long) {
    var totalProcessedDays = 0
    var successDays = 0

    try {
        println("CityDataManager: 从时间 $fromTime 开始增量解析")

        // 从fromTime开始增量处理

        // 先计算fromTime所在的日期
        val from = Instant.fromEpochSeconds(fromTime)
        val startDateTime = from.toLocalDateTime(TimeZone.currentSystemDefault())
        val startYear = startDateTime.year
        val startMonth = startDateTime.monthNumber
        val startDay = startDateTime.dayOfMonth

        // 获取当前年份，确定解析范围
        val end = Instant.fromEpochSeconds(System.currentTimeMillis() / 1000)
        val endDateTime = end.toLocalDateTime(TimeZone.currentSystemDefault())
        val endYear = endDateTime.year

        // startMonth and startDay feed only this log line; the range itself covers whole years.
        println("CityDataManager: 增量解析范围从 $startYear-$startMonth-$startDay 到 $endYear")


        // 逐年处理
        for (year in startYear..endYear) {
            try {
                // Only the first year is bounded by fromTime. For example, with fromTime in 2022
                // and now in 2024, year 2022 starts at fromTime, while 2023 and 2024 are passed
                // 0L.
                val startTimeForYear = if (year == startYear) fromTime else 0L // 第一年从指定时间开始，后续年份从头开始
                val (yearProcessed, yearSuccess) = withContext(Dispatchers.IO) {
                    parseYearFromTime(year, startTimeForYear)
                }

                totalProcessedDays += yearProcessed
                successDays += yearSuccess

                println("CityDataManager: 年份 $year 处理完成 - 处理 $yearProcessed 天，成功 $yearSuccess 天")

            } catch (e: Exception) {
                println("CityDataManager: 解析年份 $year 失败: ${e.message}")
            }
        }

        println("CityDataManager: 增量解析完成 - 总计处理 $totalProcessedDays 天，成功 $successDays 天")

    } catch (e: Exception) {
        println("CityDataManager: 增量解析失败: ${e.message}")
        e.printStackTrace()
    }
}
