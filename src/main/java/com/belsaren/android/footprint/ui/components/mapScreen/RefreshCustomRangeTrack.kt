/*
 * Reloads the track bundle for the stored lastTapTime to lastFixTime window and copies its
 * segments, per-day point counts, stats and raw step data into the shared map state, then bumps
 * zIndex so the track redraws with the scale animation.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import com.belsaren.android.footprint.data.TrackDataProvider
import com.belsaren.android.footprint.data.loadCustomRangeTrackBundle
import app.mapscreen.MapScreenState

/**
 * 刷新自定义时间范围轨迹
 * 重新加载地图数据以反映时间范围的变化
 */
suspend fun refreshCustomRangeTrack(
    state: MapScreenState,
    trackDataProvider: TrackDataProvider
) {
    // Only spacing 1 uses the custom window; any other filter returns with the state untouched.
    if (state.spacing.value != 1) return

    // 检查时间范围是否有效
    if (state.lastTapTime.value > 0 && state.lastFixTime.value > 0) {
        // 重新加载地图数据
        val point = trackDataProvider.loadCustomRangeTrackBundle(
            state.lastTapTime.value,
            state.lastFixTime.value
        )
        state.mapType.value = point.groupedSegments
        // Points per day
        state.setMarkers(point.groupedPoints.mapValues { it.value.size })
        state.rotation.value = point.stats.maxSpeed
        state.setRouteList(point.rawStepData)
        // 数据卡片：新范围的点数与里程
        state.highlightIndex.value = point.stats.count
        state.trackDistance.value = point.stats.distance
        state.avgSpeed.value = point.stats.avgSpeed
        // overlayItems is emptied for the new window.
        state.overlayItems.value = emptyList()

        // 触发轨迹重新绘制
        state.zIndex.value++

        // 设置动画类型为scale模式
        state.animationType.value = TrackUtils.DrawPointAnimationType.SCALE_MODE
    }
}
