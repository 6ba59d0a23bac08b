package com.belsaren.android.footprint.ui.components.trackOverview

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlin.jvm.internal.Ref
import geo.TrackPoint

/**
 * 加载轨迹统计数据并更新状态
 *
 * @param newTrackPointCount 新的轨迹点数量
 * @param newTrackDistance 新的轨迹距离
 * @param newAveragePointsPerDay 新的平均每日轨迹点数
 * @param newAverageDistancePerDay 新的平均每日距离
 * @param newTrackPoints 新的轨迹点列表
 * @param cityList 新的城市访问统计列表
 * @param newCityCloudItems 新的城市云数据项
 * @param timeRankingList 新的时间排名数据
 * @param dataCache 缓存映射
 * @param filter 当前筛选条件
 * @param trackPointCount 状态：轨迹点总数量
 * @param trackDistance 状态：总距离
 * @param averagePointsPerDay 状态：平均每日轨迹点数
 * @param averageDistancePerDay 状态：平均每日距离
 * @param trackPoints 状态：轨迹点列表
 * @param mapDataSourceVersion 状态：地图数据源版本
 * @param visitedCities 状态：已访问城市列表
 * @param visitedCitiesCount 状态：访问城市数量
 * @param cityLabels 状态：城市标签列表
 * @param cityDataWithCounts 状态：城市数据计数列表
 * @param cityDataWithDayCounts 状态：城市天数统计列表
 * @param cityCloudItems 状态：城市云项目列表
 * @param timeRankingData 状态：时间排名数据
 * @param selectedTimeItem 状态：选中的时间项
 * @param selectedTimeItemCount 状态：选中时间项的数量
 */
suspend fun loadTrackStatsData(
    // 新数据
    newTrackPointCount: Ref.LongRef,
    newTrackDistance: Ref.DoubleRef,
    newAveragePointsPerDay: Ref.DoubleRef,
    newAverageDistancePerDay: Ref.DoubleRef,
    newTrackPoints: Ref.ObjectRef<List<TrackPoint>>,
    cityList: List<CityTrackingData>,
    newCityCloudItems: List<CityItem>,
    timeRankingList: List<Pair<String, Int>>,

    // 缓存
    dataCache: SnapshotStateMap<Int, TrackOverviewCacheData>,
    filter: Int,

    // UI状态
    trackPointCount: MutableState<Long>,
    trackDistance: MutableState<Double>,
    averagePointsPerDay: MutableState<Double>,
    averageDistancePerDay: MutableState<Double>,
    trackPoints: MutableState<List<TrackPoint>>,
    mapDataSourceVersion: MutableState<Int>,
    visitedCities: MutableState<List<String>>,
    visitedCitiesCount: MutableState<Int>,
    cityLabels: MutableState<List<String>>,
    cityDataWithCounts: MutableState<List<Pair<String, Int>>>,
    cityDataWithDayCounts: MutableState<List<Pair<String, Int>>>,
    cityCloudItems: MutableState<List<CityItem>>,
    timeRankingData: MutableState<List<Pair<String, Int>>>,
    selectedTimeItem: MutableState<String?>,
    selectedTimeItemCount: MutableState<Int>
) {
    // 更新所有UI状态
    trackPointCount.value = newTrackPointCount.element
    // Each Ref element is copied into a state here and read again below for the cache.
    trackDistance.value = newTrackDistance.element
    averagePointsPerDay.value = newAveragePointsPerDay.element
    averageDistancePerDay.value = newAverageDistancePerDay.element
    trackPoints.value = newTrackPoints.element
    // Bumped on every load, even when the points are unchanged, so map observers see a new
    // version. The cache entry stores this bumped value.
    mapDataSourceVersion.value += 1 // 更新地图数据源版本号

    // This and cityLabels keep cityList's order. The count is the list size, so repeated names are
    // counted separately.
    visitedCities.value = cityList.map { it.cityName }
    visitedCitiesCount.value = cityList.size
    cityLabels.value = cityList.map { it.cityName }
    cityDataWithCounts.value = cityList.map { Pair(it.cityName, it.trackPointCount) }
    cityDataWithDayCounts.value = cityList.map { Pair(it.cityName, it.dayCount) }
    cityCloudItems.value = newCityCloudItems
    timeRankingData.value = timeRankingList
    // An earlier selection may not exist in the new ranking, so the selection and its count are
    // cleared together.
    selectedTimeItem.value = null // 重置选择
    selectedTimeItemCount.value = 0

    // 缓存更新
    dataCache[filter] = TrackOverviewCacheData(
        trackPointCount = newTrackPointCount.element,
        trackDistance = newTrackDistance.element,
        averagePointsPerDay = newAveragePointsPerDay.element,
        averageDistancePerDay = newAverageDistancePerDay.element,
        trackPoints = newTrackPoints.element,
        visitedCities = visitedCities.value,
        visitedCitiesCount = visitedCitiesCount.value,
        cityLabels = cityLabels.value,
        cityDataWithCounts = cityDataWithCounts.value,
        cityDataWithDayCounts = cityDataWithDayCounts.value,
        cityCloudItems = cityCloudItems.value,
        timeRankingData = timeRankingData.value,
        mapDataSourceVersion = mapDataSourceVersion.value
    )
    println("TrackOverview: 完整数据异步加载完成 for filter $filter (${newTrackPoints.element.size} points) - 已缓存")

}
