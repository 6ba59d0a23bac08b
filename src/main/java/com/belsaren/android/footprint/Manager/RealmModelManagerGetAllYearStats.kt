/*
 * Counts step records for each calendar year. For each year from getAvailableYears, it builds an
 * epoch-second window in the device's time zone and asks the realm how many records fall inside
 * it. Results come back as pairs of year string and count, sorted by year. Any exception produces
 * an empty list.
 */
package com.belsaren.android.footprint.Manager

import com.belsaren.android.footprint.model.StepDataRealmModel
import io.realm.kotlin.ext.query
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn

/**
 * 获取所有年份的统计信息
 */
internal suspend fun RealmModelManager.getAllYearStats(): List<Pair<String, Int>> {
    return try {
        val result = mutableMapOf<String, Int>()
        val availableYears = getAvailableYears()
        
        for (year in availableYears) {
            // The window starts at local midnight on 1 January and ends, exclusive, at local
            // midnight on 1 January of the next year, so a record at exactly that instant counts
            // toward the next year.
            val startOfYear = LocalDate(year, 1, 1).atStartOfDayIn(TimeZone.currentSystemDefault()).epochSeconds
            val endOfYear = LocalDate(year + 1, 1, 1).atStartOfDayIn(TimeZone.currentSystemDefault()).epochSeconds
            
            // 使用 count().find() 获取计数
            val count = realm.query<StepDataRealmModel>(
                "dataTime >= $0 AND dataTime < $1",
                startOfYear, endOfYear
            ).count().find()
            // The count comes back as a Long and is narrowed to an Int.
            result[year.toString()] = count.toInt()
        }
        
        // The keys are strings, so this sort follows numeric order only while every year has the
        // same number of digits.
        val list = result.entries.sortedBy { it.key }.map { it.key to it.value }
        println("RealmModelManager: 获取年度统计 - 找到 ${list.size} 个年份")
        return list
    } catch (e: Exception) {
        println("RealmModelManager: 获取年度统计失败: ${e.message}")
        emptyList()
    }
}
