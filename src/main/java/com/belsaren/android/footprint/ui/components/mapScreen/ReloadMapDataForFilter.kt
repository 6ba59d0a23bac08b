/*
 * Rebuilds the map state when the selected filter (state.spacing) changes. It notes whether the
 * filter differs from previousSelectedFilter and returns early while clustering, lock, a focused
 * step or a step detail is active. Otherwise it cancels the running data source and resets the
 * track fields. Unless the map is expanded it then loads data: 0 launches today's custom-range
 * load in coroutineScope, 1 and 4 fill the grouped multi-day fields, and 2 and 3 fill single-day
 * path points and segments. Last, it bumps zIndex or pageIndex and chooses the scale animation on
 * a filter change.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import android.content.Context
import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.data.TrackDataProvider
import com.belsaren.android.footprint.data.getYesterdayStats
import com.belsaren.android.footprint.data.getTodayStats
import com.belsaren.android.footprint.data.loadWeekTrackBundle
import com.belsaren.android.footprint.data.loadCustomRangeTrackBundle
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.model.StepDataRealmModel
import io.realm.kotlin.ext.query
import io.realm.kotlin.query.Sort
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.mapscreen.MapScreenState
import app.prefs.PrefsStore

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
    // Compared before overwriting, so switching 2 then 4 gives true while 4 then 4 gives false.
    val hasFilterChanged = previousSelectedFilter.value != state.spacing.value
    previousSelectedFilter.value = state.spacing.value
    state.dragging.value = state.spacing.value == 1
    // This return comes after previousSelectedFilter is updated, so a skipped reload still records
    // the filter and a later call with the same filter reports no change.
    if (state.clusterEnabled.value || state.locked.value || state.focusStep.value != null || state.stepDetail.value != null) return

    // Cancels whatever dataSource holds and drops the reference before the fields below are reset.
    state.dataSource.value?.cancel(null)
    state.dataSource.value = null
    state.lastSaveTime.value++
    state.pathPoints.value?.clear()
    state.routeSegments.value = emptyList()
    // -1 is the reset value; branches 1 to 4 later overwrite it with a point count.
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

    // When expanded, the state stays cleared and no redraw counter is bumped.
    if (state.expanded.value) return

    try {
        when (state.spacing.value) {
            0 -> {
                state.dragging.value = false
                // The lifetime dots load separately (loadLifetimeData); this draws today's track
                // over them. It runs asynchronously and is not covered by the catch below, and no
                // redraw counter is bumped for filter 0.
                coroutineScope.launch {
                    val today = RealmModelManager.getInstance(context).todayRange()
                    // The end of the window is the current time in whole seconds (milliseconds
                    // divided by 1000).
                    val result = trackDataProvider.loadCustomRangeTrackBundle(today.first, System.currentTimeMillis() / 1000)
                    state.mapType.value = result.groupedSegments
                    // Points per day
                    state.setMarkers(result.groupedPoints.mapValues { it.value.size })
                    state.rotation.value = result.stats.maxSpeed
                    state.setRouteList(result.rawStepData)
                }
            }
            1 -> {
                state.dragging.value = true
                // 使用选中的时间点作为基准来计算时间范围
                val tapTime = state.lastTapTime.value
                // The range comes from the last tapped time and timeRange; writing start and end
                // back lets refreshCustomRangeTrack reload this same window later.
                val (startTime, endTime) = dateRangeForMode(tapTime, state.timeRange.value)

                state.lastTapTime.value = startTime
                state.lastFixTime.value = endTime

                val point = trackDataProvider.loadCustomRangeTrackBundle(
                    state.lastTapTime.value,
                    state.lastFixTime.value
                )
                state.mapType.value = point.groupedSegments
                // Points per day
                state.setMarkers(point.groupedPoints.mapValues { it.value.size })
                state.rotation.value = point.stats.maxSpeed
                // 数据卡片：点数与里程
                state.highlightIndex.value = point.stats.count
                state.trackDistance.value = point.stats.distance
                state.avgSpeed.value = point.stats.avgSpeed
                state.setRouteList(point.rawStepData)
            }
            2 -> {
                // 今天
                state.dragging.value = false
                val allData = trackDataProvider.getTodayTrackWithSegments()
                // Copied into a new ArrayList so pathPoints owns its list, which the reset above
                // clears in place on the next call.
                state.pathPoints.value = ArrayList(allData.points)
                state.highlightIndex.value = allData.points.size
                state.routeSegments.value = allData.segments
                // The route list is queried straight from stored step data for todayRange rather
                // than taken from the track result.
                state.setRouteList(stepDataInRange(context, RealmModelManager.getInstance(context).todayRange()))
                state.showDayStats(trackDataProvider.getTodayStats())
            }
            3 -> {
                // 昨天
                state.dragging.value = false
                val allData = trackDataProvider.getYesterdayTrackWithSegments()
                state.pathPoints.value = ArrayList(allData.points)
                state.highlightIndex.value = allData.points.size
                state.routeSegments.value = allData.segments
                state.setRouteList(stepDataInRange(context, RealmModelManager.getYesterdayRange()))
                state.showDayStats(trackDataProvider.getYesterdayStats())
            }
            4 -> {
                // 最近 7 天
                state.dragging.value = false
                val point = trackDataProvider.loadWeekTrackBundle()
                state.mapType.value = point.groupedSegments
                // Points per day
                state.setMarkers(point.groupedPoints.mapValues { it.value.size })
                state.rotation.value = point.stats.maxSpeed
                // 数据卡片：点数与里程
                state.highlightIndex.value = point.stats.count
                state.trackDistance.value = point.stats.distance
                state.avgSpeed.value = point.stats.avgSpeed
                state.setRouteList(point.rawStepData)
            }
        }
    } catch (e: Exception) {
        // Cancellation is rethrown so the caller's coroutine still stops; other failures are only
        // logged, and the redraw step below still runs on whatever state was set.
        if (e is CancellationException) throw e
        println("MapScreen: Error loading data for filter ${state.spacing.value}: ${e.message}")
        e.printStackTrace()
    }

    // 触发轨迹重新绘制
    if (state.spacing.value != 0) {
        // Grouped filters 1 and 4 bump zIndex and single-day filters 2 and 3 bump pageIndex, the
        // same counters the two refresh functions use.
        if (state.spacing.value == 1 || 
            state.spacing.value == 4) {
            state.zIndex.value++
            println("MapScreen: Incremented multiDayTrackDrawVersion to ${state.zIndex.value}")
        } else {
            state.pageIndex.value++
        }

        // 如果筛选方式刚刚改变，使用scale动画
        if (hasFilterChanged) {
            // On a repeat of the same filter the animation type keeps its previous value.
            state.animationType.value = TrackUtils.DrawPointAnimationType.SCALE_MODE
        }
    }
}

/** Half-open range [first, second) of stored points, sorted oldest first. */
private fun stepDataInRange(context: Context, range: Pair<Long, Long>): List<StepDataRealmModel> =
    RealmModelManager.getInstance(context).realm.query<StepDataRealmModel>(
        "dataTime >= $0 && dataTime < $1",
        range.first,
        range.second
    ).sort("dataTime", Sort.ASCENDING).find()
