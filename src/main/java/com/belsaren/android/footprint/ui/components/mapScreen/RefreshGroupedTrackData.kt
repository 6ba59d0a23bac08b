/*
 * Refreshes the data behind the current filter without touching the animation type. For spacing 2
 * or 3 it re-splits the in-memory path points into segments with the saved distance filter and
 * bumps pageIndex. For spacing 1 or 4 it reloads the custom-range or week bundle and bumps zIndex.
 * Each branch runs only when its existing data is non-empty.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import com.belsaren.android.footprint.data.TrackDataProvider
import com.belsaren.android.footprint.data.loadWeekTrackBundle
import com.belsaren.android.footprint.data.loadCustomRangeTrackBundle
import app.mapscreen.MapScreenState
import app.prefs.PrefsStore

/**
 * 更新筛选结果（不改变动画，只更新数据源）
 */
suspend fun refreshGroupedTrackData(
    state: MapScreenState,
    trackDataProvider: TrackDataProvider
) {
    // 根据spacing决定如何刷新数据
    if ((state.spacing.value == 2 ||
                state.spacing.value == 3) &&
        state.pathPoints.value.orEmpty().isNotEmpty()) {
        // 重新分割segments
        val tolerance = PrefsStore.getSharedInstance().mapDrawLineDistanceFilter
        // The stored distance filter is widened to Double for splitSegments, and an empty path
        // never reaches this call.
        val newSegments = trackDataProvider.splitSegments(state.pathPoints.value.orEmpty(), tolerance.toDouble())
        state.routeSegments.value = newSegments

        val newIndex = state.pageIndex.value + 1
        state.pageIndex.value = newIndex
    }

    // 更新markers并触发重绘
    if ((state.spacing.value == 1 ||
                state.spacing.value == 4) &&
        state.mapType.value.isNotEmpty()) {

        // 重新加载并分组数据
        val groupedPoints = if (state.spacing.value == 1) {
            trackDataProvider.loadCustomRangeTrackBundle(
                state.lastTapTime.value,
                state.lastFixTime.value
            ).groupedSegments
        } else {
            trackDataProvider.loadWeekTrackBundle().groupedSegments
        }

        // Re-split by day with the current threshold
        state.mapType.value = groupedPoints
        state.zIndex.value++
    }
}
