/*
 * Returns one step record per day, the earliest of each, by sorting all records ascending and
 * removing duplicates on the stored year and dayOfThisyear fields.
 */
package com.belsaren.android.footprint.Manager

import com.belsaren.android.footprint.model.StepDataRealmModel
import io.realm.kotlin.ext.query
import io.realm.kotlin.query.Sort

/**
 * 获取全部生命周期内每天的首个数据点
 * @return List<StepDataRealmModel> 每天的首个数据点列表
 */
suspend fun RealmModelManager.getLifetimeDailyFirstPoints(): List<StepDataRealmModel> {
    // The sort comes before distinct, so each record kept is the earliest for its day. Days are
    // grouped by the stored fields, not by dataTime.
    return try {
        // 1. 按时间升序查询所有数据，再按年份+年内日去重
        val dailyFirstPoints = realm.query<StepDataRealmModel>()
            .sort("dataTime", Sort.ASCENDING)
            .distinct("year", "dayOfThisyear")
            .find()
        
        println("RealmModelManager: getLifetimeDailyFirstPoints 原始查询结果: ${dailyFirstPoints.size} 条")
        
        dailyFirstPoints.toList()
        
    } catch (e: Exception) {
        // On failure the stack trace is printed and an empty list is returned, the same result as
        // having no data.
        println("RealmModelManager: getLifetimeDailyFirstPoints 失败: ${e.message}")
        e.printStackTrace()
        emptyList()
    }
}
