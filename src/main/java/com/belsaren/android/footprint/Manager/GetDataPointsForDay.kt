/*
 * Fetches one local day's step records as RealmResults sorted by dataTime, using the same
 * midnight-to-midnight range of seconds as the day count functions.
 */
package com.belsaren.android.footprint.Manager

import com.belsaren.android.footprint.model.StepDataRealmModel
import io.realm.kotlin.ext.query
import io.realm.kotlin.query.RealmResults
import io.realm.kotlin.query.Sort
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.plus

/**
 * 获取指定日期的所有数据点（按时间升序返回）
 * @param year 年份
 * @param month 月份
 * @param day 日期
 * @return RealmResults<StepDataRealmModel> 数据点结果集
 */
fun RealmModelManager.getDataPointsForDay(
    year: Int,
    month: Int,
    day: Int
): RealmResults<StepDataRealmModel> {
    val startTimestamp = LocalDate(year, month, day)
        .atStartOfDayIn(TimeZone.currentSystemDefault())
        .epochSeconds // 秒级时间戳
    // The end bound is exclusive, so a record at exactly the next midnight belongs to the next day
    // and two adjacent days never share a record.
    val endTimestamp = LocalDate(year, month, day)
        .plus(DatePeriod(days = 1))
        .atStartOfDayIn(TimeZone.currentSystemDefault())
        .epochSeconds // 秒级时间戳

    // Sorting ascending on dataTime gives chronological order. An invalid date or a query failure
    // is thrown to the caller instead of giving an empty result.
    return realm.query<StepDataRealmModel>(
        "dataTime >= $0 && dataTime < $1",
        startTimestamp,
        endTimestamp
    )
        .sort("dataTime", Sort.ASCENDING)
        .find()
}
