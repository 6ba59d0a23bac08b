/*
 * Fits the camera around the track points while the map is in scale mode. For filters 0, 1 and 4
 * the points come from the multi-day segments. For other filters they come from the current
 * segments, or from the flat point list when there are no segments. Points with a zero longitude
 * or latitude are skipped. The first successful fit runs without animation and sets isInitialFit
 * to false, and every later fit waits 50 ms and animates.
 */
package com.belsaren.android.footprint.map.tencent

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.browser.CoordinateConverter
import com.belsaren.android.footprint.ui.components.mapScreen.TrackUtils.DrawPointAnimationType
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import geo.TrackPoint
import kotlinx.coroutines.delay

/**
 * 缩放模式对齐视角
 * 
 * 将地图视角调整到包含所有轨迹点的范围
 */
internal suspend fun trackFitEffect(
    drawPointAnimationType: DrawPointAnimationType,
    selectedFilter: Int,
    multiDayTrackSegments: Map<String, List<List<TrackPoint>>>,
    trackPoints: List<TrackPoint>,
    trackSegments: List<List<TrackPoint>>,
    showTodayHomeCard: Boolean,
    mapViewPaddingBottom: Int,
    tencentMap: MutableState<TencentMap?>,
    isInitialFit: MutableState<Boolean>,

    currentDetailPanelLeftPadding: State<Int>
) {
    val map = tencentMap.value ?: return

    // 仅在缩放模式下生效
    if (drawPointAnimationType != DrawPointAnimationType.SCALE_MODE) return

    // 非首次对齐时先等待 50ms
    if (!isInitialFit.value) {
        delay(50L)
    }

    val boundsPoints = mutableListOf<LatLng>()

    when (selectedFilter) {
        0, 1, 4 -> {
            // 使用多天的分段数据
            if (multiDayTrackSegments.isNotEmpty()) {
                multiDayTrackSegments.values.forEach { segments ->
                    segments.forEach { segment ->
                        segment.forEach { p ->
                            if (p.longitude != 0.0 && p.latitude != 0.0) {
                                val coord = CoordinateConverter.convert(p.longitude, p.latitude)
                                boundsPoints.add(LatLng(coord.second, coord.first))
                            }
                        }
                    }
                }
            } else if (selectedFilter == 0) {
                // For filter 0 with no multi-day data, the function returns here when there are no
                // points. When there are points, boundsPoints stays empty and no fit happens
                // either. The same holds for filters 1 and 4 when there is no multi-day data.
                if (trackPoints.isEmpty()) return // 没数据不调整
            }
        }
        else -> {
            // 其他筛选: 使用分段后的数据
             if (trackSegments.isNotEmpty()) {
                 // Segments take priority, and trackPoints are used only when trackSegments is
                 // empty.
                 trackSegments.forEach { seg ->
                    seg.forEach { p ->
                        if (p.longitude != 0.0 && p.latitude != 0.0) {
                           val coord = CoordinateConverter.convert(p.longitude, p.latitude)
                           boundsPoints.add(LatLng(coord.second, coord.first))
                        }
                    }
                }
            } else if (trackPoints.isNotEmpty()) {
                // 无分段数据时使用 trackPoints
                trackPoints.forEach { p ->
                    if (p.longitude != 0.0 && p.latitude != 0.0) {
                       val coord = CoordinateConverter.convert(p.longitude, p.latitude)
                       boundsPoints.add(LatLng(coord.second, coord.first))
                    }
                }
            }
            if (boundsPoints.isEmpty()) return
        }
    }

    // isInitialFit becomes false only here, so calls that find no points leave the next fit
    // unanimated.
    if (boundsPoints.isNotEmpty()) {
        fitCamera(
            tencentMap = map,
            points = boundsPoints,
            onNotification = showTodayHomeCard,
            animate = !isInitialFit.value,  // 初始时不动画，其他时动画
            norPadding = currentDetailPanelLeftPadding.value,
            lifePadding = mapViewPaddingBottom
        )
        
        // 首次完成后标记
        if (isInitialFit.value) {
            isInitialFit.value = false
        }
    }
}
