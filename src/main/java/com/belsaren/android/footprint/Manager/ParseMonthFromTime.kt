/*
 * Parses one calendar month's step records, one day at a time, starting no earlier than fromTime.
 * The window runs from the later of fromTime and the month's local midnight start, up to the
 * current time for the current month, yearEnd for December, or one second before next month's
 * start otherwise. StepDataRealmModel rows in that window are read in ascending dataTime pages of
 * 50000 and grouped by local date. For each date not already handled, parseDayFirstPoint is
 * called. A date set shared across pages keeps a day split between two pages from being counted
 * twice. The result is (days processed, successes), or (0, 0) for an empty window or any
 * exception.
 */
package com.belsaren.android.footprint.Manager

import io.realm.kotlin.ext.query
import io.realm.kotlin.query.Sort
import kotlinx.coroutines.CancellationException
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toLocalDateTime

/**
 * CityDataManager – 月度数据处理
 *
 * 逻辑：
 * 1. 确定时间范围 [startTime, endTime]
 * 2. 使用 Realm 查询该范围内的步数数据
 * 3. 按"日"进行分组（使用系统时区），每天解析第一个点
 *
 * @return Pair(totalDaysProcessed, successCount)
 */
internal suspend fun CityDataManager.parseMonthFromTime(
    year: Int, month: Int,
    yearEnd: Long,
    fromTime: Long
): Pair<Int, Int> {
    // Both counters are only incremented, once per distinct date, and are returned together at the
    // end.
    var successCount = 0
    var totalDaysProcessed = 0
    try {
        val realm = getRepository().realm
        
        val monthStartDate = LocalDate(year, month, 1)
        val monthStartTime = monthStartDate.atStartOfDayIn(TimeZone.currentSystemDefault()).epochSeconds
        
        val nowSeconds = System.currentTimeMillis() / 1000
        val now = Instant.fromEpochSeconds(nowSeconds).toLocalDateTime(TimeZone.currentSystemDefault())
        
        val currentYear = now.year
        val currentMonth = now.monthNumber
        
        // 当前月份截止到现在，其他月份截止到月末
        val effectiveMonthEnd: Long = when {
            // In the current month the window stops at the present second, so no future records
            // are queried.
            year == currentYear && month == currentMonth -> {
                nowSeconds
            }
            // December takes the caller's yearEnd, since month + 1 would be 13, which is not a
            // valid LocalDate month.
            month == 12 -> yearEnd
            else -> {
                val nextMonthDate = LocalDate(year, month + 1, 1)
                // Subtracting one second gives an inclusive end that matches the <= in the query;
                // for month 3 this is local midnight of April 1 minus one second.
                nextMonthDate.atStartOfDayIn(TimeZone.currentSystemDefault()).epochSeconds - 1
            }
        }
        
        // If fromTime falls after this month's end, the start exceeds the end and the month is
        // skipped with (0, 0).
        val effectiveStartTime = maxOf(fromTime, monthStartTime)
        if (effectiveStartTime > effectiveMonthEnd) return Pair(0, 0)
        
        // 按日期分组处理：
        // 1. 从 Realm 中获取该范围内的所有步数记录
        // 2. 按天进行逻辑分组
        // 3. 防止重复处理同一天
        
        val batchSize = 50000
        var rangeStart = effectiveStartTime
        // This set holds local (year, month, day) keys and lives across all pages of the loop.
        val processedDates = mutableSetOf<Triple<Int, Int, Int>>()

        // 循环查询，直到时间范围没数据为止
        while (rangeStart <= effectiveMonthEnd) {
            val stepDataList = realm.query<com.belsaren.android.footprint.model.StepDataRealmModel>(
                    "dataTime >= $0 AND dataTime <= $1",
                    rangeStart, effectiveMonthEnd
                )
                .sort("dataTime", Sort.ASCENDING)
                .limit(batchSize)
                .find()
            
            // An empty page means no records remain in the window.
            if (stepDataList.isEmpty()) break
            
            // 本批次内：按天分组，提取每天的第一个点
            val dataByDay = stepDataList.groupBy { stepData ->
                val d = Instant.fromEpochSeconds(stepData.dataTime).toLocalDateTime(TimeZone.currentSystemDefault())
                // The system time zone is used, the same one used for the month bounds, so day
                // keys and window edges agree.
                Triple(d.year, d.monthNumber, d.dayOfMonth)
            }
            
            for ((date, dataList) in dataByDay) {
                // add returns false for a date already seen in an earlier page. Because pages are
                // ascending, that day's earliest point was already handled there.
                if (!processedDates.add(date)) continue
                
                totalDaysProcessed++
                val firstDataPoint = dataList.minBy { it.dataTime }
                
                try {
                    val success = parseDayFirstPoint(year, month, firstDataPoint.day)
                    if (success) successCount++
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    println("CityDataManager: 解析日期 ${date.first}-${date.second}-${date.third} 失败: ${e.message}")
                }
            }
            
            // 如果本批次已满，从最后一条记录之后继续查询
            if (stepDataList.size >= batchSize) {
                val lastRecord = stepDataList.last()
                // The next page starts one second after the last record, because dataTime is in
                // epoch seconds and the lower bound is inclusive.
                rangeStart = lastRecord.dataTime + 1
                if (rangeStart > effectiveMonthEnd) break
            } else {
                // 本次查询到的记录没有达到最大数量，说明数据库已没有更多的数据了
                break
            }
        }
        
        if (totalDaysProcessed > 0) {
            println("CityDataManager: $year-$month 处理完成 - 处理 $totalDaysProcessed 天，成功 $successCount 天")
        }
        
        return Pair(totalDaysProcessed, successCount)
        
    } catch (e: Exception) {
        println("CityDataManager: 解析 $year-$month 失败: ${e.message}")
        return Pair(0, 0)
    }
}
