/*
 * Passes the track overview state holders straight to loadTrackOverview, with the Int held in
 * selectedTimeFilter supplied as days. Its body forwards exactly the same arguments as
 * refreshTrackOverview, so the two calls behave alike. A change meant for only one of them must be
 * made in that function alone.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import geo.TrackPoint

/**
 * 刷新轨迹概览数据为指定时间段
 */
suspend fun reloadTrackOverview(
    selectedTimeFilter: MutableState<Int>,
    dataCache: SnapshotStateMap<Int, TrackOverviewCacheData>,
    trackPointCount: MutableState<Long>,
    trackDistance: MutableState<Double>,
    averagePointsPerDay: MutableState<Double>,
    averageDistancePerDay: MutableState<Double>,
    trackPoints: MutableState<List<TrackPoint>>,
    visitedCities: MutableState<List<String>>,
    visitedCitiesCount: MutableState<Int>,
    cityLabels: MutableState<List<String>>,
    cityDataWithCounts: MutableState<List<Pair<String, Long>>>,
    cityDataWithDayCounts: MutableState<List<Pair<String, Long>>>,
    cityCloudItems:  MutableState<List<CityItem>>,
    timeRankingData:  MutableState<List<Pair<String, Long>>>,
    mapDataSourceVersion: MutableState<Int>,
    selectedTimeItem: MutableState<String>,
    selectedTimeItemCount: MutableState<Int>,
    isBatchLoading: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    context: Context,
    screenWidthPx: Int,
    screenHeightPx: Int,
    accumulatedPoints: MutableState<List<TrackPoint>>,
    displayedPoints: MutableState<List<TrackPoint>>
) {
    // selectedTimeFilter.value is sampled once here, so a filter of 7 loads 7 days even if the
    // state changes while this call suspends. Keep the arguments named. The three Pair<String,
    // Long> list states (city counts, city day counts, time ranking) share a type. So do the three
    // MutableState<Int> holders (visited city count, map data source version, selected item
    // count), and a positional mix-up would compile without error.
    loadTrackOverview(
        dataCache = dataCache,
        trackPointCount = trackPointCount,
        trackDistance = trackDistance,
        averagePointsPerDay = averagePointsPerDay,
        averageDistancePerDay = averageDistancePerDay,
        trackPoints = trackPoints,
        visitedCities = visitedCities,
        visitedCitiesCount = visitedCitiesCount,
        cityLabels = cityLabels,
        cityDataWithCounts = cityDataWithCounts,
        cityDataWithDayCounts = cityDataWithDayCounts,
        cityCloudItems = cityCloudItems,
        timeRankingData = timeRankingData,
        mapDataSourceVersion = mapDataSourceVersion,
        selectedTimeItem = selectedTimeItem,
        selectedTimeItemCount = selectedTimeItemCount,
        isBatchLoading = isBatchLoading,
        isLoading = isLoading,
        context = context,
        screenWidthPx = screenWidthPx,
        screenHeightPx = screenHeightPx,
        accumulatedPoints = accumulatedPoints,
        displayedPoints = displayedPoints,
        days = selectedTimeFilter.value
    )
}
