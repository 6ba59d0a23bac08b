package com.belsaren.android.footprint.ui.components.mapScreen

import com.belsaren.android.footprint.data.TrackDataProvider
import app.mapscreen.MapScreenState

/**
 * 刷新自定义时间范围轨迹
 * 重新加载地图数据以反映时间范围的变化
 */
suspend fun refreshCustomRangeTrack(
    state: MapScreenState,
    trackDataProvider: TrackDataProvider
) {
    // Only the custom range filter applies. A bound of zero or less means no range is set, and
    // nothing reloads.
    if (state.spacing != 1) return

    // 检查时间范围是否有效
    if (state.lastTapTime > 0 && state.lastFixTime > 0) {
        // 重新加载地图数据
        val point = trackDataProvider.loadCustomRangeTrack(
            state.lastTapTime,
            state.lastFixTime
        )
        state.mapType.value = point.groupedPoints
        state.setMarkers(point.groupedSegments)
        state.rotation.value = point.stats.maxSpeed
        state.setRouteList(point.rawStepData)
        // Overlays are cleared along with the reload.
        state.overlayItems.value = emptyList()

        // 触发轨迹重新绘制
        state.zIndex.value++

        // 设置动画类型为scale模式
        state.animationType = TrackUtils.DrawPointAnimationType.SCALE_MODE
    }
}
