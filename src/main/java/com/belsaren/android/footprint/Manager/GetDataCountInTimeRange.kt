/*
 * Counts stored step records whose dataTime falls between two second timestamps, and returns 0
 * when the query throws.
 */
package com.belsaren.android.footprint.Manager

import com.belsaren.android.footprint.model.StepDataRealmModel
import io.realm.kotlin.ext.query

/**
 * 获取时间范围内的数据量
 * @param startTime 开始时间（秒级时间戳）
 * @param endTime 结束时间（秒级时间戳）
 * @return 该时间范围内的数据量
 */
suspend fun RealmModelManager.getDataCountInTimeRange(startTime: Long, endTime: Long): Long {
    // Both bounds are inclusive, so a record at exactly endTime is counted. Any error yields 0L,
    // the same value as an empty range.
    return try {
        realm.query<StepDataRealmModel>(
            "dataTime >= $0 AND dataTime <= $1",
            startTime,
            endTime
        )
            .count()
            .find()
    } catch (e: Exception) {
        println("获取时间范围数据量失败($startTime - $endTime): ${e.message}")
        0L
    }
}
