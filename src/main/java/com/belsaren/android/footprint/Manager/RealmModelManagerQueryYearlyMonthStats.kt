/*
 * Builds a twelve-month histogram of step records. It loads the records in the range from
 * getLastYearRange and counts them per local year-month string. It then emits one entry for each
 * of the last twelve calendar months, ending with the current month and using zero where no
 * records fell. Counted months outside those twelve are dropped. Errors are logged and yield an
 * empty list.
 */
package com.belsaren.android.footprint.Manager

import com.belsaren.android.footprint.model.StepDataRealmModel
import io.realm.kotlin.ext.query
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.toLocalDateTime

/**
 * 查询过去12个月的月份统计数据
 * 
 * @return 包含过去12个月月份字符串和对应记录数的List
 *         例如：[Pair("2025-06", 100), ..., Pair("2026-05", 150)] 代表过去12个月
 *         列表按时间递增排序，每个月都返回（即使记录数为0）
 * 
 * 性能特点：
 * - 自动生成完整的月份列表，确保数据完整性
 * - 对于跨年份情况也能正确处理
 */
suspend fun com.belsaren.android.footprint.Manager.RealmModelManager.getYearlyMonthStats(): List<Pair<String, Int>> {
    return withContext(Dispatchers.IO) {
        try {
            // 获取过去一年的时间范围
            val (startTime, endTime) = RealmModelManager.getLastYearRange()

            // 查询数据
            val allData = realm.query<StepDataRealmModel>(
                "dataTime >= $0 AND dataTime <= $1",
                startTime,
                endTime
            ).find()

            // 按年月分组并统计
            val monthStatsMap = mutableMapOf<String, Int>()
            allData.forEach { record ->
                val instant = Instant.fromEpochSeconds(record.dataTime)
                val localDateTime = instant.toLocalDateTime(TimeZone.currentSystemDefault())
                val yearMonth = // 格式化月份为两位数
                    "${localDateTime.year}-${localDateTime.monthNumber.toString().padStart(2, '0')}"

                // The keys are zero-padded year-month strings, so they match the keys built below
                // exactly and sort correctly as text.
                monthStatsMap[yearMonth] = (monthStatsMap[yearMonth] ?: 0) + 1
            }

            // 生成完整的12个月列表（从早到晚）
            val result = mutableListOf<Pair<String, Int>>()
            // Subtracting a whole-month DatePeriod from today's date crosses year boundaries: with
            // March as the current month, i = 5 gives October of the previous year.
            val current = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
            // 从11个月前开始，到当前月为止
            for (i in 11 downTo 0) {
                // 计算第i个月前的年月
                val monthsAgo = current.minus(
                    DatePeriod(months = i) // 从当前月减去i个月得到对应月份
                )
                val year = monthsAgo.year
                val month = monthsAgo.monthNumber
                val yearMonth = "$year-${month.toString().padStart(2, '0')}"

                // 获取该月份的记录数，如果没有数据则为0
                val count = monthStatsMap[yearMonth] ?: 0
                // Because i runs from 11 down to 0, the entries are already oldest first, and the
                // later sort on the padded strings keeps that order.
                result.add(Pair(yearMonth, count))
            }

            // 按时间递增排序（从早到晚）
            val sortedResult = result.sortedWith { a, b ->
                (a.first).compareTo(b.first)
            }

            println("RealmModelManager: 获取年度月份统计 - 返回完整的 ${sortedResult.size} 个月数据，其中 ${monthStatsMap.size} 个月有实际数据")
            sortedResult

        } catch (e: Exception) {
            println("RealmModelManager: 获取年度月份统计失败: ${e.message}")
            emptyList()
        }
    }
}
