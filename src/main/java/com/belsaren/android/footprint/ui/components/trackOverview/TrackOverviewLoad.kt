/*
 * Starts a new track overview load for the selected time filter and replaces any load still
 * running. It cancels the previous job, increments a task id, and then either replays cached
 * results for that filter or clears the shown data and loads from the source. Each path runs in a
 * new coroutine whose job is kept, so the next call can cancel it. All screen state arrives as
 * MutableState holders that the launched loaders write into.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import geo.TrackPoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 总预备函数：执行真正的加载与启动逻辑。
 */
internal fun loadTrackOverview(
    coroutineScope: CoroutineScope,
    dataCache: SnapshotStateMap<Int, TrackOverviewCacheData>,
    currentLoadingJob: MutableState<Job?>,
    currentLoadingTaskId: MutableState<Long>,
    selectedTimeFilter: MutableState<Int>,
    trackPointCount: MutableState<Long>,
    trackDistance: MutableState<Double>,
    averagePointsPerDay: MutableState<Double>,
    averageDistancePerDay: MutableState<Double>,
    trackPoints: MutableState<List<TrackPoint>>,
    visitedCities: MutableState<List<String>>,
    visitedCitiesCount: MutableState<Int>,
    cityLabels: MutableState<List<String>>,
    cityDataWithCounts: MutableState<List<Pair<String, Int>>>,
    cityDataWithDayCounts: MutableState<List<Pair<String, Int>>>,
    cityCloudItems: MutableState<List<CityItem>>,
    timeRankingData: MutableState<List<Pair<String, Int>>>,
    mapDataSourceVersion: MutableState<Int>,
    selectedTimeItem: MutableState<String?>,
    selectedTimeItemCount: MutableState<Int>,
    isBatchLoading: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    context: Context,
    screenWidthPx: Int,
    screenHeightPx: Int,
    accumulatedPoints: MutableState<MutableList<TrackPoint>>,
    displayedPoints: MutableState<List<TrackPoint>>
) {
    // Cancelling first keeps an older load from writing its results over the new filter's state.
    // The handle is then cleared until a new job is launched.
    currentLoadingJob.value?.cancel()
    currentLoadingJob.value = null
    // Each call raises the id by one, for example from 4 to 5, so an id captured before this call
    // no longer matches the current one.
    currentLoadingTaskId.value = currentLoadingTaskId.value + 1

    // The cache is keyed by the filter value. The cached path launches without clearing anything,
    // so earlier values stay visible until the cached ones are applied.
    if (dataCache.containsKey(selectedTimeFilter.value)) {
        currentLoadingJob.value = coroutineScope.launch {
            // 如果是缓存的数据
            loadCachedTrackOverview(
                selectedTimeFilter,
                dataCache,
                trackPointCount,
                trackDistance,
                averagePointsPerDay,
                averageDistancePerDay,
                trackPoints,
                visitedCities,
                visitedCitiesCount,
                cityLabels,
                cityDataWithCounts,
                cityDataWithDayCounts,
                cityCloudItems,
                timeRankingData,
                mapDataSourceVersion,
                selectedTimeItem,
                selectedTimeItemCount,
                isBatchLoading,
                isLoading,
                context,
                screenWidthPx,
                screenHeightPx,
                accumulatedPoints,
                displayedPoints
            )
        }

    } else {
        // Before a source load, earlier points, city lists, rankings and the time selection are
        // reset, so the view doesn't show the previous filter's data. The accumulated list is
        // cleared in place rather than replaced.
        accumulatedPoints.value.clear()
        trackPoints.value = emptyList()
        displayedPoints.value = emptyList()
        hideDialog(isBatchLoading)
        // 清空数据源触发重组
        mapDataSourceVersion.value += 1
        cityDataWithCounts.value = emptyList()
        cityDataWithDayCounts.value = emptyList()
        cityCloudItems.value = emptyList()
        timeRankingData.value = emptyList()
        selectedTimeItem.value = null
        selectedTimeItemCount.value = 0

        // Unlike the lists, trackPointCount, trackDistance, the averages and the visited-city
        // values are not reset on this path. They keep their old values until the source load
        // writes new ones.
        currentLoadingJob.value = coroutineScope.launch {
                // 开始加载各项统计信息
                loadTrackOverviewFromSource(
                    selectedTimeFilter,
                    dataCache,
                    trackPointCount,
                    trackDistance,
                    averagePointsPerDay,
                    averageDistancePerDay,
                    trackPoints,
                    visitedCities,
                    visitedCitiesCount,
                    cityLabels,
                    cityDataWithCounts,
                    cityDataWithDayCounts,
                    cityCloudItems,
                    timeRankingData,
                    mapDataSourceVersion,
                    selectedTimeItem,
                    selectedTimeItemCount,
                    isBatchLoading,
                    isLoading,
                    context,
                    screenWidthPx,
                    screenHeightPx,
                    accumulatedPoints,
                    displayedPoints
                )
            }
    }

}
