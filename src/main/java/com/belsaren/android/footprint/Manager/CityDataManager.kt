package com.belsaren.android.footprint.Manager

import android.content.Context
import com.belsaren.android.footprint.model.CityDataRealmModel
import com.belsaren.android.footprint.model.StepDataRealmModel
import com.belsaren.android.footprint.ui.components.trackOverview.CityItem
import io.realm.kotlin.ext.query
import io.realm.kotlin.query.Sort
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock
import kotlin.math.max

class CityDataManager private constructor(private val context: Context) {

    companion object {
        /**
         * Volatile makes an instance set on one thread visible to the others.
         */
        @Volatile
        private var INSTANCE: CityDataManager? = null

        fun getInstance(context: Context): CityDataManager {
            return INSTANCE ?: synchronized(this) {
                // The application context is kept so the singleton never holds an Activity. The
                // second null check stops two threads from each creating an instance.
                INSTANCE ?: CityDataManager(context.applicationContext).also { INSTANCE = it }
            }
        }
    }

    /**
     * 城市数据统计信息
     */
    data class CityDataStats(
        val totalRecords: Int = 0,        // 总记录数
        val uniqueCities: Int = 0,        // 去重后城市总数
        val earliestDataTime: Long = 0L,  // 最早数据时间
        val latestDataTime: Long = 0L     // 最新数据时间
    )

    /**
     * 城市卡片照片的城市统计
     */
    data class CityCardPhotoCityStat(
        val cityName: String,
        val photoCount: Int,
        val latitude: Double,
        val longitude: Double
    )

    /**
     * 清除Realm中的所有城市数据
     */
    suspend fun clearAllCityData() = withContext(Dispatchers.IO) {
        try {
            val repository = getRepository(context)
            repository.statsRepository.writeBlocking {
                delete(query<CityDataRealmModel>().find())
            }
            println("CityDataManager: 已清除所有城市数据")
        } catch (e: Exception) {
            // A failure is only logged, so callers cannot tell it from success.
            println("CityDataManager: 清除城市数据失败: ${e.message}")
        }
    }

    /**
     * 城市云图数据
     */
    suspend fun getCityCloudData(filter: Int): List<CityItem> = withContext(Dispatchers.IO) {
        try {
            val repository = getRepository(context)
            val realm = repository.statsRepository
            // dataTime is compared in epoch seconds. 30 days is 2,592,000 s and 365 days is
            // 31,536,000 s. An unknown filter gives an empty list.
            val cityDataList = when (filter) {
                0 -> realm.query<CityDataRealmModel>("dataTime >= $0", Clock.System.now().epochSeconds - 30 * 24 * 60 * 60).find()
                1 -> realm.query<CityDataRealmModel>("dataTime >= $0", Clock.System.now().epochSeconds - 365 * 24 * 60 * 60).find()
                2 -> realm.query<CityDataRealmModel>().find()
                else -> emptyList()
            }

            val cityMap = mutableMapOf<String, Int>()
            val provinceMap = mutableMapOf<String, Int>()
            val districtMap = mutableMapOf<String, Int>()
            val streetMap = mutableMapOf<String, Int>()
            for (cityData in cityDataList) {
                // Records with sportCount zero or below still count once, so every record adds at
                // least 1. For example, sportCount 0 adds 1 and sportCount 5 adds 5.
                val recordCount = if (0 < cityData.sportCount.toInt()) cityData.sportCount.toInt() else 1
                if (cityData.city.isNotEmpty()) {
                    val key = cityData.city
                    cityMap[key] = (cityMap[key] ?: 0) + recordCount
                }
                if (cityData.province.isNotEmpty()) {
                    val key = cityData.province
                    provinceMap[key] = (provinceMap[key] ?: 0) + recordCount
                }
                if (cityData.district.isNotEmpty()) {
                    val key = cityData.district
                    districtMap[key] = (districtMap[key] ?: 0) + recordCount
                }
                if (cityData.street.isNotEmpty()) {
                    val key = cityData.street
                    streetMap[key] = (streetMap[key] ?: 0) + recordCount
                }
            }

            val cloudItems = mutableListOf<CityItem>()
            val maxCityWeight = cityMap.values.maxOrNull() ?: 1
            for ((cityName, weight) in cityMap) {
                cloudItems.add(CityItem(cityName, weight))
            }

            // This only decides whether province, district and street names are added. The result
            // is not cut to this size.
            val targetCount = when (filter) {
                0 -> 10
                1 -> 20
                2 -> 30
                else -> 10
            }

            // 城市较少时，用省、区、街道补充云图，权重按最大城市权重折算
            if (cityMap.size <= targetCount) {
                val maxLevel = maxCityWeight
                // These are fixed shares of the top city weight, floored and kept at least 1. For
                // example, a top weight of 10 gives 8, 5 and 3, while a top weight of 2 gives 1, 1
                // and 1. With no cities the top weight is 1, so every extra entry gets 1.
                val provinceMaxWeight = max(1, (maxLevel * 0.8).toInt())
                val districtMaxWeight = max(1, (maxLevel * 0.5).toInt())
                val streetMaxWeight = max(1, (maxLevel * 0.3).toInt())

                for ((provinceName, _) in provinceMap) {
                    if (!cityMap.containsKey(provinceName)) {
                        cloudItems.add(CityItem(provinceName, provinceMaxWeight))
                    }
                }
                for ((districtName, _) in districtMap) {
                    // A name already shown at a higher level is skipped so it appears only once.
                    // The priority is city, then province, district and street.
                    if (!cityMap.containsKey(districtName) && !provinceMap.containsKey(districtName)) {
                        cloudItems.add(CityItem(districtName, districtMaxWeight))
                    }
                }
                for ((streetName, _) in streetMap) {
                    if (!cityMap.containsKey(streetName) && !provinceMap.containsKey(streetName) && !districtMap.containsKey(streetName)) {
                        cloudItems.add(CityItem(streetName, streetMaxWeight))
                    }
                }
            }

            if (cloudItems.size > 1) {
                // The sort is stable, so equal weights keep insertion order: cities first, then
                // provinces, districts and streets.
                cloudItems.sortByDescending { it.weight }
            }

            cloudItems
        } catch (e: Exception) {
            println("CityDataManager: 获取城市云图数据失败: ${e.message}")
            // A failure returns the same empty list as having no data.
            emptyList()
        }
    }

    /**
     * 获取城市数据统计信息
     */
    suspend fun getCityDataStats(): CityDataStats = withContext(Dispatchers.IO) {
        try {
            val repository = getRepository(context)
            
            // 获取总记录数
            val totalRecords = repository.statsRepository.query<CityDataRealmModel>().count().find().toInt()
            
            // 获取去重后的城市数量（城市字段不为空且去重）
            val uniqueCityNames = repository.statsRepository.query<CityDataRealmModel>()
                .find()
                .map { it.city }
                .filter { it.isNotEmpty() }
                .distinct()
            val uniqueCities = uniqueCityNames.size
            
            // 获取最早数据时间
            val earliestRecord = repository.statsRepository.query<CityDataRealmModel>()
                .sort("dataTime", Sort.ASCENDING)
                .first()
                .find()
            // This is 0 when there are no records, the same as the default stats on error.
            val earliestDataTime = earliestRecord?.dataTime ?: 0L
            
            // 获取最新数据时间
            val latestRecord = repository.statsRepository.query<CityDataRealmModel>()
                .sort("dataTime", Sort.DESCENDING)
                .first()
                .find()
            val latestDataTime = latestRecord?.dataTime ?: 0L
            
            CityDataStats(
                totalRecords = totalRecords,
                uniqueCities = uniqueCities,
                earliestDataTime = earliestDataTime,
                latestDataTime = latestDataTime
            )
        } catch (e: Exception) {
            println("CityDataManager: 获取统计信息失败: ${e.message}")
            CityDataStats()
        }
    }
    
    /**
     * 获取最后一条运动数据的时间戳
     */
    suspend fun getLastStepDataTime(): Long = withContext(Dispatchers.IO) {
        try {
            val repository = getRepository(context)
            val lastStepData = repository.statsRepository.query<StepDataRealmModel>()
                .sort("dataTime", Sort.DESCENDING)
                .first()
                .find()
            
            // This is 0 both when there is no step data and on failure.
            lastStepData?.dataTime ?: 0L
        } catch (e: Exception) {
            println("CityDataManager: 获取最后轨迹数据时间失败: ${e.message}")
            0L
        }
    }
}
