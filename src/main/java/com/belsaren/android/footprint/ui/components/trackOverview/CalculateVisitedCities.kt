/*
 * Builds per-city visit statistics for a time filter. CityDataManager's complete stats are
 * returned unchanged when that call succeeds. If it throws, records of CityDataRealmModel from the
 * given Realm are grouped under the name getDisplayCityName picks, adding one per record and its
 * sportCount. A failure during that fallback is printed, and whatever was grouped so far is still
 * returned, possibly nothing.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import android.content.Context
import com.belsaren.android.footprint.Manager.CityDataManager
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.model.CityDataRealmModel
import io.realm.kotlin.ext.query
import java.time.Clock

/**
 * 计算访问城市及统计
 * 优先使用城市数据管理器的完整统计，失败时回退到直接查询城市数据
 *
 * @param context 应用程序上下文
 * @param filter 筛选条件
 * @param realmManager Realm管理器
 * @return 城市访问统计列表
 */
suspend fun calculateVisitedCities(
    context: Context,
    filter: Int,
    realmManager: RealmModelManager
): List<CityTrackingData> {
    try {
        // 尝试使用城市数据管理器的完整统计
        val cityDataManager = CityDataManager.getInstance(context)
        return cityDataManager.getVisitedCitiesCompleteStats(filter)
    } catch (e: Exception) {
        println("TrackOverview: 获取城市完整统计数据失败，回退到原始方法: ${e.message}")
        // 回退到原始方法
    }

    // Keys are display names, so records sharing a name merge into one (record count, summed
    // sportCount) pair.
    val cityMap = mutableMapOf<String, Pair<Int, Int>>() // cityName -> (dayCount, trackPointCount)

    try {
        val realm = realmManager.realm
        val cityDataList: List<CityDataRealmModel> = when (filter) {
            0 -> {
                // 最近30天
                val oneMonthAgo = Clock.systemUTC().instant().epochSecond - (30 * 24 * 60 * 60)
                // Filter 0 keeps records whose dataTime is at least the current UTC epoch second
                // minus 2,592,000 (30 days).
                realm.query<CityDataRealmModel>("dataTime >= $0", oneMonthAgo).find()
            }

            1 -> {
                // 最近365天
                val oneYearAgo = Clock.systemUTC().instant().epochSecond - (365 * 24 * 60 * 60)
                // The same cut-off with 31,536,000 seconds (365 days).
                realm.query<CityDataRealmModel>("dataTime >= $0", oneYearAgo).find()
            }

            // Filter 2 takes every record; any other filter value yields an empty list and so an
            // empty result.
            2 -> {
                // 全部
                realm.query<CityDataRealmModel>().find()
            }

            else -> emptyList()
        }

        cityDataList.forEach { cityDataRealmModel: CityDataRealmModel ->
            val displayCityName = getDisplayCityName(cityDataRealmModel)
            // Records whose city, foreign nation and province are all empty are skipped.
            if (displayCityName.isNotEmpty()) {
                // Example: two records for one city with sportCount 5 and 7 end as (2, 12).
                val existing = cityMap[displayCityName] ?: Pair(0, 0)
                // 使用sportCount作为轨迹点数量
                cityMap[displayCityName] = Pair(
                    existing.first + 1, // dayCount
                    existing.second + cityDataRealmModel.sportCount // trackPointCount (使用sportCount)
                )
            }
        }
    } catch (e: Exception) {
        println("TrackOverview: 回退查询CityDataRealmModel也失败: ${e.message}")
    }

    // Cities with the largest summed sportCount come first.
    return cityMap.map { (cityName, stats) ->
        CityTrackingData(
            cityName = cityName,
            dayCount = stats.first,
            trackPointCount = stats.second
        )
    }.sortedByDescending { it.trackPointCount } // 按轨迹点数量降序排列
}

/**
 * The name a city record is listed under: its city, else a foreign country, else its province
 * (the same order as GeoCacheRealmModel.getDisplayCityName).
 */
internal fun getDisplayCityName(model: CityDataRealmModel): String {
    if (model.city.isNotEmpty()) return model.city
    // A nation equal to 中国 or China, in any letter case, falls through to the province.
    if (model.nation.isNotEmpty() && !model.nation.equals("中国", ignoreCase = true) && !model.nation.equals("China", ignoreCase = true)) {
        return model.nation
    }
    return model.province
}
