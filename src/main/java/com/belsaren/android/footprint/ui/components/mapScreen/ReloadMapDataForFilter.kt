package com.belsaren.android.footprint.ui.components.mapScreen

import android.content.Context
import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.data.TrackDataProvider
import com.belsaren.android.footprint.model.StepDataRealmModel
import io.realm.kotlin.ext.query
import io.realm.kotlin.query.Sort
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.mapscreen.MapScreenState

/**
 * 筛选方式改变时重新加载对应的地图数据
 */
suspend fun reloadMapDataForFilter(
    state: MapScreenState,
    coroutineScope: CoroutineScope,
    trackDataProvider: TrackDataProvider,
    context: Context,
    previousSelectedFilter: MutableState<Int>
) {
    // Compare before overwriting the stored filter, or the change would never be seen.
    val hasFilterChanged = previousSelectedFilter.value != state.spacing
    previousSelectedFilter.value = state.spacing
    state.dragging = state.spacing == 1
    // The stored filter is already updated, so a later call after this early return sees no change
    // and skips the scale animation.
    if (state.clusterEnabled || state.locked || state.focusStep.value != null || state.stepDetail.value != null) return

    // Cancel the old data source before clearing, so it cannot refill the state after the reset.
    state.dataSource?.cancel(null)
    state.dataSource = null
    state.lastSaveTime++
    state.pathPoints.clear()
    state.routeSegments.value = emptyList()
    state.highlightIndex.value = -1
    state.mapType.value = emptyMap()
    state.setMarkers(emptyMap())
    state.zoomLevel.value = 0
    state.nearestPoint.value = null
    state.pressedPoint.value = null
    state.setOnAction(null)
    state.lastUpdateTime.value = 0L
    state.headingDelta.value = 0.0
    state.overlayItems.value = emptyList()
    state.loadingStrategy.value = TrackUtils.LifetimeLoadingStrategy.NORMAL_VIEWPORT

    // When expanded, the map stays cleared and nothing is loaded.
    if (state.expanded) return

    try {
        when (state.spacing) {
            0 -> {
                state.dragging = false
                // This load runs asynchronously and is not covered by the catch below. It finishes
                // after this function returns, and no redraw counter is bumped for filter 0.
                coroutineScope.launch {
                    val result = trackDataProvider.loadCurrentDayTrack()
                    state.mapType.value = result.groupedPoints
                    state.setMarkers(result.groupedSegments)
                    state.rotation.value = result.stats.maxSpeed
                    state.setRouteList(result.rawStepData)
                }
            }
            1 -> {
                state.dragging = true
                // 使用选中的时间点作为基准来计算时间范围
                val tapTime = state.lastTapTime
                val (startTime, endTime) = calculateTimeRangeFromTapTime(tapTime, state.timeRange)

                // Overwrite the tap time with the range bounds. The refresh functions reload from
                // lastTapTime and lastFixTime.
                state.lastTapTime = startTime
                state.lastFixTime = endTime

                val point = trackDataProvider.loadCustomRangeTrack(
                    state.lastTapTime,
                    state.lastFixTime
                )
                state.mapType.value = point.groupedPoints
                state.setMarkers(point.groupedSegments)
                state.rotation.value = point.stats.maxSpeed
                state.setRouteList(point.rawStepData)
            }
            2 -> {
                state.dragging = false
                val allData = trackDataProvider.loadDailyTrackData()
                state.pathPoints = allData.points.toMutableList()
                // Set to the point count, one past the last index.
                state.highlightIndex.value = allData.points.size
                state.routeSegments.value = allData.segments
                val yearList = trackDataProvider.loadDailyStepData()
                state.setRouteList(yearList)
                state.rotation.value = trackDataProvider.loadDailyTrackStats().maxSpeed
            }
            3 -> {
                state.dragging = false
                val allData = trackDataProvider.loadTodayTrackData()
                state.pathPoints = allData.points.toMutableList()
                state.routeSegments.value = allData.segments
                val realmManager = RealmModelManager.getInstance(context)
                val timeRange = realmManager.todayRange()
                // Half-open range: includes the start and excludes the end, sorted oldest first.
                val list = realmManager.realm.query<StepDataRealmModel>(
                    "dataTime >= $0 && dataTime < $1",
                    timeRange.first,
                    timeRange.second
                ).sort("dataTime", Sort.ASCENDING).find()
                state.setRouteList(list)
                state.rotation.value = trackDataProvider.loadTodayTrackStats().maxSpeed
            }
            4 -> {
                state.dragging = false
                val point = trackDataProvider.loadAllTimeTrack()
                state.mapType.value = point.groupedPoints
                state.setMarkers(point.groupedSegments)
                state.rotation.value = point.stats.maxSpeed
                state.setRouteList(point.rawStepData)
            }
        }
    } catch (e: Exception) {
        // On failure the state stays cleared, but the redraw below still runs.
        println("MapScreen: Error loading data for filter ${state.spacing}: ${e.message}")
        e.printStackTrace()
    }

    // 触发轨迹重新绘制
    if (state.spacing != 0) {
        // Filters 1 and 4 redraw through zIndex, and filters 2 and 3 through pageIndex. The
        // refresh functions bump the same counters.
        if (state.spacing == 1 || 
            state.spacing == 4) {
            state.zIndex.value++
            println("MapScreen: Incremented multiDayTrackDrawVersion to ${state.zIndex.value}")
        } else {
            state.pageIndex++
        }

        // 如果筛选方式刚刚改变，使用scale动画
        if (hasFilterChanged) {
            state.animationType = TrackUtils.DrawPointAnimationType.SCALE_MODE
        }
    }
}
