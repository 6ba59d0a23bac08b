/*
 * Walks every available year, month and day from the repository on the IO dispatcher and calls
 * parseDayFirstPoint once per day. It tallies attempted and successful days, logs a failed day and
 * moves on, and swallows and logs any error that escapes the loops.
 */
package com.belsaren.android.footprint.Manager

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 执行全量解析
 */
suspend fun CityDataManager.performFullParsing(): Unit = withContext(Dispatchers.IO) {
    try {
        println("CityDataManager: 开始全量城市数据解析")
        val repository = getRepository()
        val years = repository.getAvailableYears()

        var totalDays = 0
        var successDays = 0

        for (year in years) {
            println("CityDataManager: 解析年份 $year")
            val months = repository.getAvailableMonthsInYear(year)

            for (month in months) {
                val days = repository.getAvailableDaysInMonth(year, month)
                println("CityDataManager: 解析时间 $year 年-$month 月 共${days}天")

                for (day in days) {
                    // The count goes up before parsing, so days that throw still count toward the
                    // total.
                    totalDays++
                    try {
                        val success = parseDayFirstPoint(year, month, day)
                        if (success) successDays++

                        // 每处理100天记录进度
                        if (totalDays % 100 == 0) {
                            println("CityDataManager: 已处理 $totalDays 天，成功 $successDays 天")
                        }
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        println("CityDataManager: 解析日期 $year-$month-$day 失败: ${e.message}")
                    }
                }
            }
        }

        println("CityDataManager: 全量解析完成 - 总计: $totalDays 天，成功: $successDays 天")
    } catch (e: Exception) {
        println("CityDataManager: 全量解析失败: ${e.message}")
        e.printStackTrace()
    }
}
