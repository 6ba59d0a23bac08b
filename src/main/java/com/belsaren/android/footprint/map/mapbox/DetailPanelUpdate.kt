/*
 * Redraws the detail-panel track on the map. Both detail annotation managers are cleared on every
 * run. When the panel is shown, the main track layer is cleared as well. If there are points, a
 * line is drawn plus one small circle per point, and unless free mode is active the camera is
 * fitted to the points with bottom padding that grows with the panel height.
 */
package com.belsaren.android.footprint.map.mapbox

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.belsaren.android.footprint.ui.components.mapScreen.TrackUtils
import com.mapbox.geojson.Point
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.plugin.annotation.generated.CircleAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.CircleAnnotationOptions
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import geo.TrackPoint
import model.TrackStyle

/**
 * 详情面板特效：详情面板打开时绘制详情轨迹点的路线与圆点，并执行相机适配。
 */
suspend fun detailPanelUpdate(
    showDetailPanel: Boolean,
    detailPanelTrackPoints: List<TrackPoint>,
    trackStyle: TrackStyle,
    drawPointAnimationType: TrackUtils.DrawPointAnimationType,
    detailPanelHeight: Int,
    screenHeight: Double,
    showTodayHomeCard: Boolean,
    detailPolylineManager: MutableState<PolylineAnnotationManager?>,
    detailCircleManager: MutableState<CircleAnnotationManager?>,
    mapboxMap: MutableState<MapboxMap?>,
    polylineAnnotationManager: MutableState<PolylineAnnotationManager?>,
    currentDetailPanelLeftPadding: State<Int>
) {
    // If any of the three map objects is not available yet, the call returns before anything is
    // cleared.
    val manager = detailPolylineManager.value ?: return
    val circleMgr = detailCircleManager.value ?: return
    val map = mapboxMap.value ?: return
    manager.deleteAll()
    circleMgr.deleteAll()
    // The main track manager is cleared only while the panel is shown, even when the panel has no
    // points. Closing the panel leaves that layer alone.
    if (showDetailPanel) polylineAnnotationManager.value?.deleteAll()
    // Clearing happens before this check, so hiding the panel or passing an empty list leaves both
    // detail layers empty.
    if (!showDetailPanel || detailPanelTrackPoints.isEmpty()) return

    // Point and circle options are built on the default dispatcher and returned together as a
    // pair. The annotations are created only after the context switch returns.
    val pointsData = withContext(Dispatchers.Default) {
        val points = detailPanelTrackPoints.map { Point.fromLngLat(it.lng, it.lat) }
        // Circles use a fixed 0.9 alpha, while the style's own opacity is applied only to the
        // line.
        val color = MapboxRenderers.hexToArgb(0.9, trackStyle.color)
        val circles = detailPanelTrackPoints.map { tp ->
            CircleAnnotationOptions()
                .withPoint(Point.fromLngLat(tp.lng, tp.lat))
                .withCircleRadius(2.0)
                .withCircleColor(color)
                .withCircleOpacity(0.9)
        }
        Pair(points, circles)
    }

    val effectiveColor = MapboxRenderers.hexToArgb(trackStyle.opacity, trackStyle.color)
    val lineOptions = PolylineAnnotationOptions()
        .withPoints(pointsData.first)
        .withLineWidth(trackStyle.width)
        .withLineColor(effectiveColor)
        .withLineOpacity(trackStyle.opacity)
    manager.create(lineOptions)
    circleMgr.create(pointsData.second)

    // In free mode the track is still drawn, but the camera is not moved.
    if (drawPointAnimationType == TrackUtils.DrawPointAnimationType.FREE_MODE) return
    val pts = pointsData.first
    if (pts.isNotEmpty()) {
        // 面板高度按屏幕高度与 932 的比例换算，再加 120 的边距
        val bottomPadding = (screenHeight / 932.0 * detailPanelHeight).toInt() + 120
        // Left padding is read from the panel padding state at this moment, and top padding is
        // passed as 0.
        val eff = currentDetailPanelLeftPadding.value
        MapCameraHelper.fitPoints(map, pts, showTodayHomeCard, 0, eff, bottomPadding, null)
    }
}
