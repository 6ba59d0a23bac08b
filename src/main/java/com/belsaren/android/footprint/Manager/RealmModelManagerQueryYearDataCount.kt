/*
 * Counts the step records that fall in one calendar year of the system time zone, runs the count
 * on the IO dispatcher, and returns 0 if anything throws.
 */
package com.belsaren.android.footprint.Manager

import com.belsaren.android.footprint.model.StepDataRealmModel
import io.realm.kotlin.ext.query
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn

/**
 * 获取指定年份的数据量
 * @param year 年份
 * @return 该年份的数据记录数
 */
suspend fun com.belsaren.android.footprint.Manager.RealmModelManager.getYearDataCount(year: Int): Int {
    return withContext(Dispatchers.IO) {
        try {
            // 计算该年份的时间范围
            val startDate = LocalDate(year, 1, 1)
            val startTimeSeconds = startDate.atStartOfDayIn(TimeZone.currentSystemDefault()).epochSeconds
            // The end is the next year's local midnight and the query compares it with <, so a
            // record stamped exactly at the turn of the year counts toward the following year.
            val endTimeSeconds = LocalDate(year + 1, 1, 1).atStartOfDayIn(TimeZone.currentSystemDefault()).epochSeconds

            // 查询该年份的数据量
            realm.query<StepDataRealmModel>(
                "dataTime >= $0 AND dataTime < $1",
                startTimeSeconds,
                endTimeSeconds
            ).count().find().toInt()

        } catch (e: Exception) {
            println("RealmModelManager: 获取年份数据量失败: ${e.message}")
            0
        }
    }
}
