/*
 * Fetches step records in an inclusive range of seconds, sorted by time, and groups them into a
 * map keyed by local date strings in year-month-day form. Each record's day number is its
 * timestamp plus the system zone offset, divided by the number of seconds in a day. The date
 * string is rebuilt only when that number differs from the previous record's, which relies on the
 * ascending sort. An empty result returns an empty map.
 */
package com.belsaren.android.footprint.Manager

import com.belsaren.android.footprint.model.StepDataRealmModel
import io.realm.kotlin.ext.query
import io.realm.kotlin.query.Sort
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.offsetAt
import kotlinx.datetime.toLocalDateTime

/**
 * 按天索引步数数据
 */
suspend fun com.belsaren.android.footprint.Manager.RealmModelManager.getStepDataByTimeRangeGroupedByDay(startTime: Long, endTime: Long): Map<String, List<StepDataRealmModel>> {
    return withContext(Dispatchers.IO) {
        // 查询指定时间范围内的所有数据
        val allData = realm.query<StepDataRealmModel>("dataTime >= $0 && dataTime <= $1", startTime, endTime)
            .sort("dataTime", Sort.ASCENDING)
            .find()

        if (allData.isEmpty()) return@withContext emptyMap()

        // 按天分组（缓存上一条记录的日期键）
        val systemZone = TimeZone.currentSystemDefault()
        val chunks = mutableMapOf<String, MutableList<StepDataRealmModel>>()

        // The value -1 means no day has been seen yet, and together with the empty key it makes
        // the first record build a key.
        var lastDayStart = -1L
        var lastDateKey = ""

        allData.forEach { data ->
            val timestamp = data.dataTime
            val instant = Instant.fromEpochSeconds(timestamp)
            // 按本地时区划分天，与日期键保持一致
            val dayStart = (timestamp + systemZone.offsetAt(instant).totalSeconds) / 86400L // 一天的秒数

            // 只有天数变化时才重新计算日期键（性能优化）
            if (dayStart != lastDayStart || lastDateKey.isEmpty()) {
                val dateTime = instant.toLocalDateTime(systemZone)
                val year = dateTime.year
                val month = dateTime.monthNumber
                val day = dateTime.dayOfMonth
                lastDateKey = "$year-${month.toString().padStart(2, '0')}-${day.toString().padStart(2, '0')}"
                lastDayStart = dayStart
            }

            // mutableMapOf keeps insertion order, so the days come out in ascending order.
            chunks.getOrPut(lastDateKey) { mutableListOf() }.add(data)
        }

        chunks
    }
}
