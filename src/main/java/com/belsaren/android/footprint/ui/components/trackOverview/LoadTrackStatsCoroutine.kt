/*
 * Loads track statistics for one time range chosen by filter and publishes them into the Compose
 * state holders passed to the constructor. load() first gathers visited cities, city cloud data
 * and per-range daily data. It then runs one branch per filter to produce a point count, a
 * distance, per-day averages and a reduced point list for the map. Filters 0 and 1 derive these
 * from raw recent records with a fixed 30- or 365-day divisor, while filter 2 reads precomputed
 * lifetime totals and an overview track. Each branch switches to the main dispatcher to update the
 * loading state, and a second main-dispatcher block then hands every result, the cache and all
 * state holders to applyTrackStats.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.belsaren.android.footprint.ComposeRealmUtils
import com.belsaren.android.footprint.Manager.CityDataManager
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.data.TrackDataProvider
import com.belsaren.android.footprint.model.StepDataRealmModel
import geo.TrackPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 加载轨迹统计数据的协程类
 *
 * @property context Android上下文
 * @property filter 时间过滤类型（0：最近30天，1：近12个月，2：全部年份）
 * @property screenWidthPx 屏幕宽度（像素）
 * @property screenHeightPx 屏幕高度（像素）
 * @property isBatchLoading 加载状态
 * @property accumulatedPoints 累积变量，保存已加载的轨迹点
 * @property displayedPoints 当前显示的轨迹点列表
 * @property mapDataSourceVersion 地图数据源版本号，用于触发地图更新
 * @property dataCache 缓存的轨迹数据Map
 * @property trackPointCount 轨迹点总数的状态
 * @property trackDistance 总里程的状态
 * @property averagePointsPerDay 日均轨迹点数的状态
 * @property averageDistancePerDay 日均里程的状态
 * @property trackPoints 降采样轨迹点列表的状态
 * @property visitedCities 去过的城市列表的状态
 * @property visitedCitiesCount 到访城市总数的状态
 * @property cityLabels 城市标签列表的状态
 * @property cityDataWithCounts 城市统计条目列表的状态
 * @property cityDataWithDayCounts 天数统计条目列表的状态
 * @property cityCloudItems 城市云图数据列表的状态
 * @property timeRankingData 时间排行数据列表的状态
 * @property selectedTimeItem 用户选中的时间项的状态
 * @property selectedTimeItemCount 用户选中的时间项的轨迹点数统计状态
 */
private class LoadTrackStatsCoroutine(
    private val context: Context,
    private val filter: Int,
    private val screenWidthPx: Int,
    private val screenHeightPx: Int,
    private val isBatchLoading: MutableState<Boolean>,
    private val accumulatedPoints: MutableState<List<TrackPoint>>,
    private val displayedPoints: MutableState<List<TrackPoint>>,
    private val mapDataSourceVersion: MutableState<Int>,
    private val dataCache: SnapshotStateMap<Int, TrackOverviewCacheData>,
    private val trackPointCount: MutableState<Long>,
    private val trackDistance: MutableState<Double>,
    private val averagePointsPerDay: MutableState<Double>,
    private val averageDistancePerDay: MutableState<Double>,
    private val trackPoints: MutableState<List<TrackPoint>>,
    private val visitedCities: MutableState<List<String>>,
    private val visitedCitiesCount: MutableState<Int>,
    private val cityLabels: MutableState<List<String>>,
    private val cityDataWithCounts: MutableState<List<z2.l>>,
    private val cityDataWithDayCounts: MutableState<List<z2.l>>,
    private val cityCloudItems: MutableState<List<CityItem>>,
    private val timeRankingData: MutableState<List<z2.l>>,
    private val selectedTimeItem: MutableState<String>,
    private val selectedTimeItemCount: MutableState<Int>
) {

    /**
     * 执行数据加载逻辑
     */
    suspend fun load() {
        // 获取Realm管理器实例
        val realmOperate = RealmModelManager.getInstance()

        // 获取TrackDataProvider实例
        val trackDataProvider = TrackDataProvider.getInstance(context)
        // 获取今日统计
        val (_, todayDistance) = trackDataProvider.getTodayStats()

        // 初始化统计数据变量
        var totalCount = 0L
        // Totals start at zero, so a filter outside 0..2, which matches no branch below, still
        // reaches applyTrackStats with zero count, distance and averages.
        var totalDistance = 0.0
        var averagePerDay = 0.0
        var averageDistancePerDay = 0.0
        // Declared as Any because it holds either this empty record list or, once a branch runs,
        // the TrackPoint list; for an unmatched filter the empty list is what gets published.
        var trackDataList: Any = emptyList<StepDataRealmModel>()
        // Assigned only inside the branches and never read after the when, so leaving it
        // unassigned for an unmatched filter still compiles.
        var downsampledPoints: List<TrackPoint>

        // 计算已访问城市列表（在 IO 调度器的协程中进行）
        val visitedCitiesList = calculateVisitedCities(context, filter, realmOperate)

        // 获取城市数据用于城市云图
        val cityDataManager = CityDataManager.getInstance(context)
        // This local name shadows the cityCloudItems property, so the applyTrackStats call reaches
        // the property through this@LoadTrackStatsCoroutine.
        val cityCloudItems = cityDataManager.getCityCloudData(filter)

        // 根据filter获取对应的天数统计数据
        val dailyData = when (filter) {
            // Filter values map to the same ranges as the statistics branch below, so the daily
            // data and the totals describe one period; any other value yields an empty list.
            0 -> {
                // 最近30天
                trackDataProvider.getRecentMonthDailyStats()
            }
            1 -> {
                // 近12个月
                trackDataProvider.getYearlyMonthStats()
            }
            2 -> {
                // 全部年份
                 trackDataProvider.getAllYearStats()
            }
            else -> emptyList()
        }

        // 根据过滤条件加载统计数据
        when (filter) {
            // Filters 0 and 1 differ only in data source, day divisor and which loading-state
            // update runs.
            0 -> { // 最近30天
                // 从 TrackDataProvider 获取最近 30 天的轨迹数据
                val recentTrackData = trackDataProvider.getRecentMonthTrackData()
                // The count is the raw number of records in range, taken before downsampling, so
                // it does not match the number of points drawn.
                totalCount = recentTrackData.size.toLong()
                // 计算总里程
                val latLngPoints = ArrayList<TrackPoint>(recentTrackData.size)
                for (model in recentTrackData) {
                    // Converts each record into a TrackPoint appended to latLngPoints, which is
                    // presized to the record count; the resulting list feeds only the distance
                    // calculation.
                    ComposeRealmUtils.addLatLngPoint(
                        model,
                        TrackPoint.GeoPointFactory,
                        model.longitude,
                        latLngPoints
                    )
                }
                // Distance is measured over the full converted list, not the downsampled one.
                totalDistance = trackDataProvider.calculateDistance(latLngPoints)
                // Dividing a Long by 30.0 gives a Double; for example, 600 records give 20.0
                // points per day. The divisor is fixed, so days with no data still count.
                averagePerDay = totalCount / 30.0
                averageDistancePerDay = totalDistance / 30.0

                // 对结果按像素密度降采样
                downsampledPoints =
                    sampleByPixelDensity(recentTrackData, filter, screenWidthPx, screenHeightPx)
                // Only the downsampled points are kept for display and caching.
                trackDataList = downsampledPoints

                // Runs after the statistics are computed but before applyTrackStats, so the
                // loading-state change reaches the UI first.
                withContext(Dispatchers.Main) {
                    updateLoadingState1(isBatchLoading)
                }
            }
            1 -> { // 近12个月
                // 从 TrackDataProvider 获取最近 365 天的轨迹数据
                val recentTrackData = trackDataProvider.getRecentYearTrackData()
                // Counted the same way as filter 0, over the one-year data set.
                totalCount = recentTrackData.size.toLong()
                // 计算总里程
                val latLngPoints = ArrayList<TrackPoint>(recentTrackData.size)
                for (model in recentTrackData) {
                    ComposeRealmUtils.addLatLngPoint(
                        model,
                        TrackPoint.GeoPointFactory,
                        model.longitude,
                        latLngPoints
                    )
                }
                totalDistance = trackDataProvider.calculateDistance(latLngPoints)
                // For example, 7300 records over 365 days give 20.0 points per day; distance is
                // averaged the same way.
                averagePerDay = totalCount / 365.0
                averageDistancePerDay = totalDistance / 365.0

                // 对结果按像素密度降采样
                downsampledPoints =
                    sampleByPixelDensity(recentTrackData, filter, screenWidthPx, screenHeightPx)
                trackDataList = downsampledPoints

                withContext(Dispatchers.Main) {
                    updateLoadingState2(isBatchLoading)
                }
            }
            // Takes totals from precomputed lifetime data instead of iterating records, so no
            // distance is calculated here.
            2 -> { // 全部年份
                // 从预计算缓存获取数据总量统计
                val lifetimeStats = trackDataProvider.getLifetimeStats()
                totalCount = lifetimeStats.totalCount.toLong()
                totalDistance = lifetimeStats.totalDistance

                // 计算日均数据
                val totalDays = if (lifetimeStats.totalDays > 0L) lifetimeStats.totalDays else 1L
                // totalDays is forced to at least 1 just above, so with no recorded days the
                // averages equal the totals instead of dividing by zero.
                averagePerDay = totalCount.toDouble() / totalDays
                averageDistancePerDay = totalDistance / totalDays

                // 获取预计算的概览轨迹
                downsampledPoints = trackDataProvider.getLifetimeOverviewTrack()
                trackDataList = downsampledPoints

                // Unlike the other branches, this update also receives accumulatedPoints,
                // displayedPoints and mapDataSourceVersion.
                withContext(Dispatchers.Main) {
                    updateLoadingState3(
                        isBatchLoading,
                        accumulatedPoints,
                        displayedPoints,
                        mapDataSourceVersion
                    )
                }
            }
        }

        // 在主线程更新界面状态和缓存
        withContext(Dispatchers.Main) {
            // Every state holder and the cache are passed in together with filter. The this@
            // qualifiers select the class properties averageDistancePerDay and cityCloudItems
            // rather than the local variables of the same name.
            applyTrackStats(
                totalCount,
                totalDistance,
                averagePerDay,
                averageDistancePerDay,
                trackDataList,
                visitedCitiesList,
                cityCloudItems,
                dailyData,
                dataCache,
                filter,
                trackPointCount,
                trackDistance,
                averagePointsPerDay,
                this@LoadTrackStatsCoroutine.averageDistancePerDay,
                trackPoints,
                mapDataSourceVersion,
                visitedCities,
                visitedCitiesCount,
                cityLabels,
                cityDataWithCounts,
                cityDataWithDayCounts,
                this@LoadTrackStatsCoroutine.cityCloudItems,
                timeRankingData,
                selectedTimeItem,
                selectedTimeItemCount
            )
        }
    }
}
