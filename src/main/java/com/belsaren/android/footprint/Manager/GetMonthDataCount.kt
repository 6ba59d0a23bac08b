/*
 * Counts StepDataRealmModel records whose dataTime falls in one calendar month, using a half-open
 * range from local midnight on the 1st to local midnight on the 1st of the next month.
 */
package com.belsaren.android.footprint.Manager

import com.belsaren.android.footprint.model.StepDataRealmModel
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn

/**
 * 获取指定月份的数据量统计
 * 使用日期范围查询
 * @param year 年份
 * @param month 月份（1-12）
 * @return 月份中的数据点数量，查询异常时返回0
 */
suspend fun RealmModelManager.getMonthDataCount(year: Int, month: Int): Int {
    return try {
        // 计算月份开始和结束的时间戳
        val monthStart = LocalDate(year, month, 1)
        // December rolls over to January 1 of the next year so the end bound stays valid.
        val monthEnd = if (month == 12) {
            LocalDate(year + 1, 1, 1)
        } else {
            LocalDate(year, month + 1, 1)
        }

        val startTime = monthStart.atStartOfDayIn(TimeZone.currentSystemDefault()).epochSeconds
        val endTime = monthEnd.atStartOfDayIn(TimeZone.currentSystemDefault()).epochSeconds

        // 使用count()操作符获取数据量
        realm.query(StepDataRealmModel::class,
            "dataTime >= \$0 AND dataTime < \$1",
            startTime, endTime)
            .count()
            .find()
            .toInt()
    } catch (e: Exception) {
        println("RealmModelManager: 获取月份数据量失败: ${e.message}")
        // Any failure, including a month that LocalDate rejects, yields 0.
        0
    }
}
