/*
 * Brings one day's city record in line with that day's step data. It compares the stored record's
 * point count and nation with the day's points, then does one of three things: it skips the day,
 * rewrites only the count, or parses the day's first point afresh. It returns true when the count
 * was rewritten here, or else whatever parseSinglePoint returns.
 */
package com.belsaren.android.footprint.Manager

import com.belsaren.android.footprint.model.CityDataRealmModel
import com.belsaren.android.footprint.model.StepDataRealmModel
import com.belsaren.android.footprint.prefs.AppPrefs
import io.realm.kotlin.ext.query
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CityDataManager.parseDayFirstPoint(year: Int, month: Int, day: Int): Boolean {
    return try {

        val repository = getRepository()
        val realm = repository.realm
        val cityDataRecord = realm.query<CityDataRealmModel>("year == $0 AND month == $1 AND day == $2", year, month, day).first().find()

        // 获取该日期的所有运动数据
        val allSportData: List<StepDataRealmModel> = repository.getDataPointsForDay(year, month, day)

        if (allSportData.isEmpty()) {
            println("CityDataManager: 日期 $year-$month-$day 没有轨迹数据")
            return false
        }

        // 检查是否需要更新记录（轨迹点个数不一致）
        val currentCount = allSportData.size
        // A record counts as complete only when its count matches and its nation is non-empty. In
        // that case the parsed-time pref only ever moves forward: a stored 1700000000 stays put if
        // the record's dataTime is 1690000000.
        if (cityDataRecord != null && cityDataRecord.sportCount == currentCount && cityDataRecord.nation.length > 0) {
            if (cityDataRecord.dataTime > AppPrefs.sharedInstance.lastCityDataParsedTime) {
                AppPrefs.sharedInstance.lastCityDataParsedTime = cityDataRecord.dataTime
            }
            return false // 记录已存在且轨迹点个数一致，跳过
        }

        // This branch is reached with a non-empty nation only when the counts differ, e.g. stored
        // 120 against 135 actual. Only sportCount is rewritten; city and nation are kept.
        if (cityDataRecord != null && cityDataRecord.nation.length != 0) {
            // 轨迹点个数不一致，需要更新记录
            println("CityDataManager: 轨迹点个数不一致，更新 ${cityDataRecord.nation} ${cityDataRecord.city} - 存储值: ${cityDataRecord.sportCount}, 实际值: $currentCount")

            try {
                realm.writeBlocking {
                    // findLatest maps the queried record into this write transaction, so the
                    // change is made on the live object.
                    findLatest(cityDataRecord)?.let { latestRecord ->
                        latestRecord.sportCount = currentCount
                    }
                }
                AppPrefs.sharedInstance.lastCityDataParsedTime = cityDataRecord.dataTime

                println("CityDataManager: 成功更新 ${cityDataRecord.city} 的轨迹点个数")
                return true // 返回true表示更新了记录
            } catch (e: Exception) {
                println("CityDataManager: 更新轨迹点个数失败: ${e.message}")
                return false
            }

        } else {
            if (cityDataRecord != null) {
                println("CityDataManager: 没有国家，更新 ${cityDataRecord.nation} ${cityDataRecord.city} - 存储值: ${cityDataRecord.sportCount}, 实际值: $currentCount")
            }
            // With no record, or one whose nation is empty, the first element returned for the day
            // is parsed in full, and the current count is passed along.
            val dataPoint = allSportData.first()
            withContext(Dispatchers.IO) {
                parseSinglePoint(dataPoint, currentCount)
            }
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        println("CityDataManager: 解析日期 $year-$month-$day 失败: ${e.message}")
        false
    }
}
