/*
 * Loads the step records whose dataTime falls within an inclusive range of seconds, sorts them
 * oldest first, and returns them as a list.
 */
package com.belsaren.android.footprint.Manager

import com.belsaren.android.footprint.model.StepDataRealmModel
import io.realm.kotlin.ext.query
import io.realm.kotlin.query.Sort
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 查询指定运动会话的轨迹点
 * @param startTime 开始时间（秒级Unix时间戳）
 * @param endTime 结束时间（秒级Unix时间戳）
 * @return 该时间范围内的轨迹点列表
 */
suspend fun com.belsaren.android.footprint.Manager.RealmModelManager.getRunningTrackPoints(startTime: Long, endTime: Long): List<StepDataRealmModel> {
    // 根据时间创建查询条件
    return withContext(Dispatchers.IO) {
        // Both bounds are inclusive, so a point stamped exactly at endTime is returned; toList
        // hands back a standard List instead of the query result collection.
        realm.query<StepDataRealmModel>(
            "dataTime >= $0 && dataTime <= $1",
            startTime,
            endTime
        )
            .sort("dataTime", Sort.ASCENDING) // 按时间升序排列
            .find()
            .toList() // 转为集合
    }
}
