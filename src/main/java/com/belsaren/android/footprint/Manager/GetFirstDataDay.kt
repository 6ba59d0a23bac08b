/*
 * Finds the earliest step record by dataTime and converts its timestamp to year, month and day in
 * the device's time zone. It returns null when no records exist.
 */
package com.belsaren.android.footprint.Manager

import com.belsaren.android.footprint.model.StepDataRealmModel
import io.realm.kotlin.ext.query
import io.realm.kotlin.query.Sort
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * 获取首条数据点的日期（年月日）
 * @return Triple<Int, Int, Int>? 首条数据的日期（年、月、日）
 */
suspend fun RealmModelManager.getFirstDataDay(): Triple<Int, Int, Int>? {
    // 1. 查询首条数据（按时间戳升序取第一条）
    val firstData = realm.query<StepDataRealmModel>()
        .sort("dataTime", Sort.ASCENDING)
        .first()
        .find()

    // 2. 转换为 Triple（仅年月日）
    return firstData?.let {
        // 秒级时间戳 → Instant → LocalDateTime
        val instant = Instant.fromEpochSeconds(it.dataTime)
        // The date depends on the zone. A dataTime of 1735689600 gives Triple(2025, 1, 1) at UTC+8
        // but falls on 2024-12-31 at UTC-5.
        val localDateTime = instant.toLocalDateTime(TimeZone.currentSystemDefault())
        // 提取年月日，生成 Triple
        Triple(
            localDateTime.year,
            localDateTime.monthNumber,
            localDateTime.dayOfMonth
        )
    }
}
