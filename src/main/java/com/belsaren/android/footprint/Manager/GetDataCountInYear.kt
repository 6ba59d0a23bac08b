/*
 * Counts the step records in one calendar year, taking the second bounds from
 * getYearStartEpochSecond and getYearEndEpochSecond.
 */
package com.belsaren.android.footprint.Manager

import com.belsaren.android.footprint.model.StepDataRealmModel
import io.realm.kotlin.ext.query

/**
 * 获取年份数据量（秒级时间戳）
 * @param year 年份（如 2025）
 * @return 该年份的数据量
 */
fun RealmModelManager.getDataCountInYear(year: Int): Long {
    // The upper bound uses <=, unlike the half-open day queries. Any exception is printed and
    // turned into 0L.
    return try {
        realm.query<StepDataRealmModel>(
            "dataTime >= $0 AND dataTime <= $1",
            getYearStartEpochSecond(year),
            getYearEndEpochSecond(year)
        )
            .count()
            .find()
    } catch (e: Exception) {
        println("获取年份数据量失败($year): ${e.message}")
        0L
    }
}
