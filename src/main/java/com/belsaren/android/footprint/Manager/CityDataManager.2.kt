package com.belsaren.android.footprint.Manager

import app.prefs.PrefsStore
import com.belsaren.android.footprint.model.CityDataRealmModel
import com.belsaren.android.footprint.model.GeoCacheRealmModel
import com.belsaren.android.footprint.model.PhotoDataRealmModel
import com.belsaren.android.footprint.model.getDisplayCityName
import com.belsaren.android.footprint.ui.components.trackOverview.CityTrackingData
import kotlinx.datetime.Instant

/**
 * 城市数据管理类
 * 提供城市相关数据的查询和统计功能
 */
class CityDataManager() {
    

    
    /**
     * 获取所有城市的轨迹统计（用于轨迹概览页面）
     * @param filter 时间范围过滤器 (0:最近一个月, 1:最近一年, 2:总览)
     * @return 城市轨迹统计数据列表
     */
    suspend fun getVisitedCitiesCompleteStats(filter: Int): List<CityTrackingData> {
        return try {
            val repository: CityRepository = getRepository(this)
            // Any filter other than 0, 1 or 2 yields an empty result; the log then reports "未知".
            val allCities = when (filter) {
                0 -> { // 最近一个月
                    // 30 days is 2,592,000 seconds and 365 days is 31,536,000 seconds; both fit in
                    // Int, and dataTime is compared in epoch seconds.
                    val oneMonthAgo = Instant.now().epochSeconds - (30 * 24 * 60 * 60)
                    repository.realm.query(CityDataRealmModel::class, "dataTime >= $0", oneMonthAgo).find()
                }
                1 -> { // 最近一年
                    val oneYearAgo = Instant.now().epochSeconds - (365 * 24 * 60 * 60)
                    repository.realm.query(CityDataRealmModel::class, "dataTime >= $0", oneYearAgo).find()
                }
                2 -> { // 总览
                    repository.realm.query(CityDataRealmModel::class, "TRUEPREDICATE").find()
                }
                else -> emptyList()
            }
            
            // 按城市名称分组并统计
            val cityStatsMap = mutableMapOf<String, Pair<Int, Int>>() // cityName -> (trackingCount, trackPointCount)
            allCities.forEach { cityData ->
                val cityName = getDisplayCityName(cityData)
                // Records with an empty display name are dropped from both counts.
                if (cityName.isNotEmpty()) {
                    val existing = cityStatsMap[cityName] ?: Pair(0, 0)
                    cityStatsMap[cityName] = Pair(
                        existing.first + 1,                    // 轨迹次数
                        existing.second + (if (cityData.sportCount > 0) cityData.sportCount else 1)  // 轨迹点总数
                    )
                }
            }
            
            val result = cityStatsMap.map { (cityName, stats) ->
                CityTrackingData(cityName, stats.first, stats.second)
            }.sortedByDescending { it.trackPointCount } // 按轨迹点总数降序排列
            
            val filterDesc = when (filter) {
                0 -> "最近一月"
                1 -> "最近一年"
                2 -> "总览"
                else -> "未知"
            }
            println("CityDataManager: ${filterDesc} 城市完整统计 - 找到 ${result.size} 个城市")
            result
        } catch (e: Exception) {
            println("CityDataManager: 获取城市完整统计失败: ${e.message}")
            emptyList()
        }
    }
    
    /**
     * 获取所有城市的照片统计
     * @return PhotoCityStat列表，包含城市名、照片数量和中心坐标
     */
    suspend fun getPhotoCityStats(): List<CityCardPhotoCityStat> {
        return try {
            val repository: CityRepository = getRepository(this)
            
            // 1. 获取所有照片数据
            val allPhotos = repository.realm.query(PhotoDataRealmModel::class, "TRUEPREDICATE").find()
            // If there are no photos, the method returns early and logs nothing.
            if (allPhotos.isEmpty()) {
                return emptyList()
            }
            
            // 2. 生成所有照片的 gridKey 并去重
            val allGridKeys = allPhotos.mapNotNull { photo ->
                // 过滤掉无效的坐标
                if (photo.latitude == 0.0 && photo.longitude == 0.0) {
                    null
                } else {
                    String.format("%.4f,%.4f", photo.latitude, photo.longitude)
                }
            }.toSet()
            
            // If every photo sits at (0.0, 0.0), the method returns an empty list here.
            if (allGridKeys.isEmpty()) {
                return emptyList()
            }
            
            // 3. 分批查询 GeoCache，每批最多 500 个 key
            val batchSize = 500
            val allGeoCaches = mutableListOf<GeoCacheRealmModel>()
            
            // Keys are queried 500 at a time to keep each IN list bounded. For example, 1,250 keys
            // means three queries of 500, 500 and 250.
            allGridKeys.chunked(batchSize).forEach { batch ->
                val batchCaches = repository.realm.query(GeoCacheRealmModel::class, "key IN $0", batch).find()
                allGeoCaches.addAll(batchCaches)
            }
            
            // 构建 gridKey -> GeoCacheRealmModel 的映射
            val geoCacheMap = allGeoCaches.associateBy { it.key }
            
            // 4. 按城市分组并统计
            val cityStatsMap = mutableMapOf<String, Int>() // cityName -> count
            // The centre is the first photo of that city in query order, not an average.
            val cityCenterMap = mutableMapOf<String, Pair<Double, Double>>() // cityName -> (lat, lon) 中心坐标（取第一个照片的位置）
            
            allPhotos.forEach { photo ->
                // 跳过无效坐标
                if (photo.latitude == 0.0 && photo.longitude == 0.0) return@forEach
                
                val gridKey = String.format("%.4f,%.4f", photo.latitude, photo.longitude)
                val geoCache = geoCacheMap[gridKey]
                
                if (geoCache != null) {
                    // 使用 getDisplayCityName 获取显示用的城市名称
                    val cityName = getDisplayCityName(geoCache)
                    if (!cityName.isNullOrEmpty()) {
                        cityStatsMap[cityName] = (cityStatsMap[cityName] ?: 0) + 1
                        // 记录该城市的中心坐标（使用第一个照片的位置）
                        if (!cityCenterMap.containsKey(cityName)) {
                            cityCenterMap[cityName] = Pair(photo.latitude, photo.longitude)
                        }
                    }
                }
            }
            
            // 5. 转换为 PhotoCityStat 列表并按照片数量降序排列
            val result = cityStatsMap.map { (cityName, count) ->
                val center = cityCenterMap[cityName] ?: Pair(0.0, 0.0)
                CityCardPhotoCityStat(cityName, count, center.first, center.second)
            }.sortedByDescending { it.photoCount }
            
            println("CityDataManager: 照片城市统计 - 找到 ${result.size} 个城市")
            result
            
        } catch (e: Exception) {
            println("CityDataManager: 获取照片城市统计失败: ${e.message}")
            emptyList()
        }
    }

    
    /**
     * 获取城市统计数据
     * @param filter 时间范围过滤器 (0:最近一个月, 1:最近一年, 2:总览)
     * @return 城市统计数据列表，包含城市名称和访问次数
     */
    suspend fun getVisitedCitiesStats(filter: Int): List<Pair<String, Int>> {
        return try {
            val repository: CityRepository = getRepository(this)
            val allCities = when (filter) {
                0 -> { // 最近一个月
                    val oneMonthAgo = Instant.now().epochSeconds - (30 * 24 * 60 * 60)
                    repository.realm.query(CityDataRealmModel::class, "dataTime >= $0", oneMonthAgo).find()
                }
                1 -> { // 最近一年
                    val oneYearAgo = Instant.now().epochSeconds - (365 * 24 * 60 * 60)
                    repository.realm.query(CityDataRealmModel::class, "dataTime >= $0", oneYearAgo).find()
                }
                2 -> { // 总览
                    repository.realm.query(CityDataRealmModel::class, "TRUEPREDICATE").find()
                }
                else -> emptyList()
            }
            
            // 按显示用的城市名称分组统计
            val cityGroups = mutableMapOf<String, Int>()
            allCities.forEach { cityData ->
                // 使用 getDisplayCityName 获取显示用的城市名称
                val cityName = getDisplayCityName(cityData)
                if (cityName.isNotEmpty()) {
                    cityGroups[cityName] = (cityGroups[cityName] ?: 0) + 1
                }
            }
            
            val result = cityGroups.entries.sortedByDescending { it.value }.map {
                Pair(it.key, it.value)
            }
            
            val filterDesc = when (filter) {
                0 -> "最近一月"
                1 -> "最近一年"
                2 -> "总览"
                else -> "未知"
            }
            println("CityDataManager: ${filterDesc} 城市统计 - 找到 ${result.size} 个城市")
            result
        } catch (e: Exception) {
            println("CityDataManager: 获取城市统计失败: ${e.message}")
            emptyList()
        }
    }

    
    /**
     * 检查是否需要进行城市数据解析
     * 简单高效的时间戳比较
     * @return true表示需要解析，false表示无需解析
     */
    @OptIn(kotlin.time.ExperimentalTime::class)
    suspend fun needsParsing(): Boolean {
        val lastCityParsedTime = PrefsStore.sharedInstance.getLastCityDataParsedTime2()
        val latestStepDataTime = getLastStepDataTime()

        // 从未解析过，或最后轨迹时间晚于最后解析时间时需要解析
        val needsParsing = latestStepDataTime > lastCityParsedTime || lastCityParsedTime == 0L
        
        println("CityDataManager: 检查解析需求 - 最后解析时间: $lastCityParsedTime, 最后轨迹时间: $latestStepDataTime, 需要解析: $needsParsing")
        return needsParsing
    }
}
