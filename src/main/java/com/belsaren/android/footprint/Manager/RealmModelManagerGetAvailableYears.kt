/*
 * Collects the distinct year values found in step records, in ascending order. The work is handed
 * to dataCache.getOrCompute under the available_years key.
 */
package com.belsaren.android.footprint.Manager

import com.belsaren.android.footprint.model.StepDataRealmModel
import io.realm.kotlin.ext.query
import io.realm.kotlin.query.Sort

/**
 * 获取有数据的年份列表
 */
internal suspend fun RealmModelManager.getAvailableYears(): List<Int> {
    // 结果缓存 30 分钟
    return dataCache.getOrCompute(key = "available_years", 1800000L) {
        // A query failure inside the compute block becomes an empty list, so getAllYearStats
        // receives no years instead of an exception.
        try {
            realm.query<StepDataRealmModel>()
                .distinct("year")
                .sort("year", Sort.ASCENDING)
                .find()
                .map { stepData ->
                    stepData.year
                }
                .distinct()
                .ifEmpty { emptyList() }
        } catch (e: Exception) {
            emptyList()
        }
    }
}
