/*
 * Computes statistics from locally stored Realm records for the footprint screens: word-cloud
 * items, per-city visit and track-point counts, photo counts per city, and overall totals. A
 * process-wide singleton keeps the application context and lazily obtained managers. Every query
 * method reaches Realm through getRepository() and catches exceptions, printing the message and
 * returning an empty list or zeroed value. Filters 0, 1 and 2 select the last 30 days, the last
 * 365 days, or all records, by comparing dataTime in epoch seconds. needsParsing compares the
 * newest step record with a stored parse time, and the public parser mutex is left for callers to
 * lock around a parse.
 */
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
import app.prefs.PrefsStore
import com.belsaren.android.footprint.model.GeoCacheRealmModel
import com.belsaren.android.footprint.model.PhotoDataRealmModel
import com.belsaren.android.footprint.ui.components.trackOverview.CityTrackingData
import kotlinx.datetime.Instant
import com.belsaren.android.footprint.model.displayCityName
import com.belsaren.android.footprint.model.getDisplayCityName
import com.belsaren.android.footprint.map.tencent.TencentGeoManager
import kotlinx.coroutines.sync.Mutex

/**
 * The private constructor forces creation through getInstance, so all callers share one instance
 * and its lazy managers.
 */
class CityDataManager private constructor(private val context: Context) {

    companion object {
        @Volatile
        private var INSTANCE: CityDataManager? = null

        /**
         * This is double-checked locking: the unlocked read handles the common case, and the
         * re-check inside synchronized(this) stops two racing threads from both constructing. Only
         * the application context is kept, so the singleton does not hold on to an Activity passed
         * in.
         */
        fun getInstance(context: Context): CityDataManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: CityDataManager(context.applicationContext).also { INSTANCE = it }
            }
        }
    }

    // The kinds the Java twin built lazily: Realm manager, offline city polygons, Tencent reverse geocoding
    private val statsRepository = lazy { RealmModelManager.getInstance(context) }
    /**
     * These managers are obtained only on the first .value access, and other code reaches them
     * through these public lazy holders.
     */
    val cityStatsStore = lazy { LocalGeoManager.getInstance(context) }
    val mapRepository = lazy { TencentGeoManager.getInstance(context) }

    /** 解析任务互斥锁：同一时间只运行一个解析 */
    val parser = Mutex()

    /**
     * Every query below goes through this, so the first call is what triggers
     * RealmModelManager.getInstance.
     */
    fun getRepository(): RealmModelManager = statsRepository.value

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
        /**
         * writeBlocking deletes inside one write transaction on the IO dispatcher. A failure is
         * only printed, so the caller cannot tell whether anything was deleted.
         */
        try {
            val repository = getRepository()
            repository.realm.writeBlocking {
                delete(query<CityDataRealmModel>().find())
            }
            println("CityDataManager: 已清除所有城市数据")
        } catch (e: Exception) {
            println("CityDataManager: 清除城市数据失败: ${e.message}")
        }
    }

    /**
     * 城市云图数据
     */
    suspend fun getCityCloudData(filter: Int): List<CityItem> = withContext(Dispatchers.IO) {
        try {
            val repository = getRepository()
            val realm = repository.realm
            val cityDataList = when (filter) {
                // The 30-day window is 30*24*60*60 = 2,592,000 seconds, and filter 1 uses
                // 31,536,000. Any filter outside 0 to 2 gives no records, so the result is an
                // empty list.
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
                // Records with a sportCount of zero or less still weigh 1. For example, sportCount
                // 5 adds 5 and sportCount 0 adds 1.
                val recordCount = if (0 < cityData.sportCount.toInt()) cityData.sportCount.toInt() else 1
                // One record can feed all four maps, and blank names are skipped at each level.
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
            // Falls back to 1 when no record has a city name, so the supplement weights below
            // still have a base.
            val maxCityWeight = cityMap.values.maxOrNull() ?: 1
            for ((cityName, weight) in cityMap) {
                cloudItems.add(CityItem(cityName, weight))
            }

            val targetCount = when (filter) {
                0 -> 10
                1 -> 20
                2 -> 30
                else -> 10
            }

            // 城市较少时，用省、区、街道补充云图，权重按最大城市权重折算
            if (cityMap.size <= targetCount) {
                val maxLevel = maxCityWeight
                val provinceMaxWeight = max(1, (maxLevel * 0.8).toInt())
                val districtMaxWeight = max(1, (maxLevel * 0.5).toInt())
                val streetMaxWeight = max(1, (maxLevel * 0.3).toInt())

                for ((provinceName, _) in provinceMap) {
                    // A name already present at a higher level is skipped, so each name is added
                    // only once across levels.
                    if (!cityMap.containsKey(provinceName)) {
                        cloudItems.add(CityItem(provinceName, provinceMaxWeight))
                    }
                }
                for ((districtName, _) in districtMap) {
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
                // Items are ordered by weight descending. The sort is stable, so equal weights
                // keep their insertion order: cities first, then provinces, districts and streets.
                cloudItems.sortByDescending { it.weight }
            }

            cloudItems
        } catch (e: Exception) {
            println("CityDataManager: 获取城市云图数据失败: ${e.message}")
            emptyList()
        }
    }

    /**
     * 获取城市数据统计信息
     */
    suspend fun getCityDataStats(): CityDataStats = withContext(Dispatchers.IO) {
        try {
            val repository = getRepository()
            
            // 获取总记录数
            val totalRecords = repository.realm.query<CityDataRealmModel>().count().find().toInt()
            
            // 获取去重后的城市数量（城市字段不为空且去重）
            val uniqueCityNames = repository.realm.query<CityDataRealmModel>()
                .find()
                .map { it.city }
                .filter { it.isNotEmpty() }
                .distinct()
            val uniqueCities = uniqueCityNames.size
            
            // 获取最早数据时间
            val earliestRecord = repository.realm.query<CityDataRealmModel>()
                .sort("dataTime", Sort.ASCENDING)
                .first()
                .find()
            val earliestDataTime = earliestRecord?.dataTime ?: 0L
            
            // 获取最新数据时间
            val latestRecord = repository.realm.query<CityDataRealmModel>()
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
            // On any failure every field takes its default of zero.
            CityDataStats()
        }
    }
    
    /**
     * 获取最后一条运动数据的时间戳
     */
    suspend fun getLastStepDataTime(): Long = withContext(Dispatchers.IO) {
        try {
            val repository = getRepository()
            // The newest step record by dataTime. The result is 0L when there are none or the
            // query fails, and needsParsing reads that as no step data.
            val lastStepData = repository.realm.query<StepDataRealmModel>()
                .sort("dataTime", Sort.DESCENDING)
                .first()
                .find()
            
            lastStepData?.dataTime ?: 0L
        } catch (e: Exception) {
            println("CityDataManager: 获取最后轨迹数据时间失败: ${e.message}")
            0L
        }
    }

    

    
    /**
     * 获取所有城市的轨迹统计（用于轨迹概览页面）
     * @param filter 时间范围过滤器 (0:最近一个月, 1:最近一年, 2:总览)
     * @return 城市轨迹统计数据列表
     */
    suspend fun getVisitedCitiesCompleteStats(filter: Int): List<CityTrackingData> {
        // Unlike the methods above, this is not wrapped in withContext(Dispatchers.IO), so the
        // Realm query runs on the caller's dispatcher.
        return try {
            val repository: RealmModelManager = getRepository()
            val allCities = when (filter) {
                0 -> { // 最近一个月
                    val oneMonthAgo = Clock.System.now().epochSeconds - (30 * 24 * 60 * 60)
                    repository.realm.query(CityDataRealmModel::class, "dataTime >= $0", oneMonthAgo).find()
                }
                1 -> { // 最近一年
                    val oneYearAgo = Clock.System.now().epochSeconds - (365 * 24 * 60 * 60)
                    repository.realm.query(CityDataRealmModel::class, "dataTime >= $0", oneYearAgo).find()
                }
                2 -> { // 总览
                    // TRUEPREDICATE matches every object.
                    repository.realm.query(CityDataRealmModel::class, "TRUEPREDICATE").find()
                }
                else -> emptyList()
            }
            
            // 按城市名称分组并统计
            val cityStatsMap = mutableMapOf<String, Pair<Int, Int>>() // cityName -> (trackingCount, trackPointCount)
            // The first count is the number of records under a display name, and the second sums
            // sportCount with a minimum of 1 per record. For example, records with sportCount 3
            // and 0 under one name give (2, 4).
            allCities.forEach { cityData ->
                val cityName = cityData.displayCityName
                if (cityName.isNotEmpty()) {
                    val existing = cityStatsMap[cityName] ?: Pair(0, 0)
                    cityStatsMap[cityName] = Pair(
                        existing.first + 1,                    // 轨迹次数
                        existing.second + (if (cityData.sportCount > 0) cityData.sportCount else 1)  // 轨迹点总数
                    )
                }
            }
            
            // Cities are ordered by summed track points, not by number of records.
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
        // This also runs on the caller's dispatcher.
        return try {
            val repository: RealmModelManager = getRepository()
            
            // 1. 获取所有照片数据
            val allPhotos = repository.realm.query(PhotoDataRealmModel::class, "TRUEPREDICATE").find()
            if (allPhotos.isEmpty()) {
                // A return inside try exits the whole function with an empty list, skipping the
                // log line at the end.
                return emptyList()
            }
            
            // 2. 生成所有照片的 gridKey 并去重
            val allGridKeys = allPhotos.mapNotNull { photo ->
                // 过滤掉无效的坐标
                if (photo.latitude == 0.0 && photo.longitude == 0.0) {
                    null
                } else {
                    String.format(java.util.Locale.US, "%.4f,%.4f", photo.latitude, photo.longitude)
                }
            }.toSet()
            
            if (allGridKeys.isEmpty()) {
                return emptyList()
            }
            
            // 3. 分批查询 GeoCache，每批最多 500 个 key
            val batchSize = 500
            val allGeoCaches = mutableListOf<GeoCacheRealmModel>()
            
            // Keys go into one IN query per batch of at most 500. For example, 1,234 keys make
            // three queries of 500, 500 and 234.
            allGridKeys.chunked(batchSize).forEach { batch ->
                val batchCaches = repository.realm.query(GeoCacheRealmModel::class, "key IN $0", batch).find()
                allGeoCaches.addAll(batchCaches)
            }
            
            // 构建 gridKey -> GeoCacheRealmModel 的映射
            val geoCacheMap = allGeoCaches.associateBy { it.key }
            
            // 4. 按城市分组并统计
            val cityStatsMap = mutableMapOf<String, Int>() // cityName -> count
            val cityCenterMap = mutableMapOf<String, Pair<Double, Double>>() // cityName -> (lat, lon) 中心坐标（取第一个照片的位置）
            
            // The second pass rebuilds the same key string so it matches the map. Photos with no
            // cache row, or with a null or empty display name, are not counted for any city.
            allPhotos.forEach { photo ->
                // 跳过无效坐标
                if (photo.latitude == 0.0 && photo.longitude == 0.0) return@forEach
                
                val gridKey = String.format(java.util.Locale.US, "%.4f,%.4f", photo.latitude, photo.longitude)
                val geoCache = geoCacheMap[gridKey]
                
                if (geoCache != null) {
                    // 使用 getDisplayCityName 获取显示用的城市名称
                    val cityName = geoCache.getDisplayCityName()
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
        // Each record adds 1 whatever its sportCount, so these values equal the first count in
        // getVisitedCitiesCompleteStats for the same filter.
        return try {
            val repository: RealmModelManager = getRepository()
            val allCities = when (filter) {
                0 -> { // 最近一个月
                    val oneMonthAgo = Clock.System.now().epochSeconds - (30 * 24 * 60 * 60)
                    repository.realm.query(CityDataRealmModel::class, "dataTime >= $0", oneMonthAgo).find()
                }
                1 -> { // 最近一年
                    val oneYearAgo = Clock.System.now().epochSeconds - (365 * 24 * 60 * 60)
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
                val cityName = cityData.displayCityName
                if (cityName.isNotEmpty()) {
                    cityGroups[cityName] = (cityGroups[cityName] ?: 0) + 1
                }
            }
            
            // Ordered by visit count descending, and returned as plain pairs of name and count.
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
        // Read from shared preferences, where 0L means a parse was never recorded.
        val lastCityParsedTime = PrefsStore.sharedInstance.lastCityDataParsedTime
        val latestStepDataTime = getLastStepDataTime()

        // 从未解析过，或最后轨迹时间晚于最后解析时间时需要解析
        val needsParsing = latestStepDataTime > lastCityParsedTime || lastCityParsedTime == 0L
        
        println("CityDataManager: 检查解析需求 - 最后解析时间: $lastCityParsedTime, 最后轨迹时间: $latestStepDataTime, 需要解析: $needsParsing")
        return needsParsing
    }
}
