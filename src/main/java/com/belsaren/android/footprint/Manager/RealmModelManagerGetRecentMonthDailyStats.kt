/*
 * Counts step records per local calendar day over the 30 days before today and returns one
 * (yyyy-MM-dd, count) pair per day, with zero for days that have no records. The day bounds and
 * the day of each record both use the device's current time zone. Any exception is printed and
 * turned into an empty list.
 */
package com.belsaren.android.footprint.Manager

import com.belsaren.android.footprint.model.StepDataRealmModel
import io.realm.kotlin.ext.query
import kotlinx.datetime.Clock
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import kotlinx.datetime.toLocalDateTime

// 获取最近30天每日统计数据
suspend fun RealmModelManager.getRecentMonthDailyStats(): List<Pair<String, Int>> {
    return try {
        val endDate = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
        // Goes 30 days back from today; today's own records are left out because the range ends at
        // today's midnight.
        val startDate = endDate.minus(30, DateTimeUnit.DAY)
        val startTimestamp = startDate.atStartOfDayIn(TimeZone.currentSystemDefault()).epochSeconds
        val endTimestamp = endDate.atStartOfDayIn(TimeZone.currentSystemDefault()).epochSeconds

        // 获取数据
        val gpsDatas = realm.query<StepDataRealmModel>(
            "dataTime >= $0 AND dataTime < $1",
            startTimestamp,
            endTimestamp
        ).find()

// 按日期分组统计，确保包含所有30天（即使某些天没有数据）
        val statsMap = mutableMapOf<String, Int>()
        // Keys use a zero-padded month and day so they match the strings built in the loop below.
        gpsDatas.forEach { data ->
            val dateTime = Instant.fromEpochSeconds(data.dataTime).toLocalDateTime(TimeZone.currentSystemDefault())
            val dateStr = "${dateTime.year}-${dateTime.monthNumber.toString().padStart(2, '0')}-${dateTime.dayOfMonth.toString().padStart(2, '0')}"
            statsMap[dateStr] = (statsMap[dateStr] ?: 0) + 1
        }

        // 生成完整的30天数据列表
        val result = mutableListOf<Pair<String, Int>>()
        var currentDate = startDate

        // Produces exactly one entry per day from startDate through yesterday, 30 entries in all.
        while (currentDate < endDate) {
            val dateStr = "${currentDate.year}-${currentDate.monthNumber.toString().padStart(2, '0')}-${currentDate.dayOfMonth.toString().padStart(2, '0')}"
            val count = statsMap[dateStr] ?: 0
            result.add(Pair(dateStr, count))
            currentDate = currentDate.plus(DatePeriod(days = 1))
        }

        // 按日期排序
        result.sortedBy { it.first }.also {
            println("RealmModelManager: 获取最近30天每日统计 - 返回完整的 ${it.size} 天数据，其中 ${statsMap.size} 天有实际数据")
        }
    } catch (e: Exception) {
        println("RealmModelManager: 获取最近30天每日统计失败: ${e.message}")
        emptyList()
    }
}
