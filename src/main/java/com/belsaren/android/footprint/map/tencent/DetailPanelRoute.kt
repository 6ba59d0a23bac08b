/*
 * Redraws the detail-panel route: it clears both dot scatter overlays, swaps out the old polylines
 * while the panel is shown, then adds one polyline and one dot scatter overlay built off the main
 * thread from the track points. The MutableState holders are shared with the edit-mode scatter and
 * the caller, so resetting them happens here before anything is drawn. Unless the animation type
 * is FREE_MODE, the camera is then fitted to the whole route, with padding for the panel.
 */
package com.belsaren.android.footprint.map.tencent

import android.content.Context
import android.content.res.Resources
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.belsaren.android.footprint.ui.components.mapScreen.TrackUtils.DrawPointAnimationType
import com.tencent.map.sdk.utilities.visualization.scatterplot.DotScatterPlotOverlay
import com.tencent.map.sdk.utilities.visualization.scatterplot.DotScatterPlotOverlayProvider
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.model.Polyline
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import geo.TrackPoint
import model.TrackStyle

/** 插连线与散点，并按需自动 fit 到全程。 */
internal suspend fun updateDetailPanelRoute(
    showDetailPanel: Boolean,
    polylinesRef: MutableList<Polyline>,
    detailPanelTrackPoints: List<TrackPoint>,
    trackStyle: TrackStyle,
    drawPointAnimationType: DrawPointAnimationType,
    context: Context,
    detailPanelHeight: Int,
    showTodayHomeCard: Boolean,
    tencentMap: MutableState<TencentMap?>,
    detailScatterOverlay: MutableState<DotScatterPlotOverlay?>,
    editModeScatterOverlay: MutableState<DotScatterPlotOverlay?>,
    currentDetailPanelLeftPadding: State<Int>,
) {
    // Without a map nothing is touched, not even the overlay states.
    val map = tencentMap.value ?: return

    // 先清两个散点图 overlay
    detailScatterOverlay.value?.remove()
    detailScatterOverlay.value = null
    editModeScatterOverlay.value?.remove()
    editModeScatterOverlay.value = null

    // Old polylines are removed only while the panel is shown; when it is hidden they stay on the
    // map and in polylinesRef.
    if (showDetailPanel) {
        polylinesRef.forEach { it.remove() }
        polylinesRef.clear()
    }
    // A hidden panel or an empty track returns here, after the scatter overlays have already been
    // cleared.
    if (!showDetailPanel || detailPanelTrackPoints.isEmpty()) {
        return
    }

    // 轨迹数据在 Dispatchers.Default 计算
    val (routeLatLngs, dotScatterData, dotColor) =
        withContext(Dispatchers.Default) {
            // The result is destructured in order: route coordinates for the line, scatter data
            // for the dots, then the single dot color.
            tencentMapDetailPanelPoints(detailPanelTrackPoints, trackStyle)
        }

    val dpToPx = context.resources.displayMetrics.density
    val pathColorForLine =
        argbColor(trackStyle.colorAlpha, trackStyle.colorString)
    // Width uses the system display density. For example, lineWidth 4 at density 3 gives 12 px.
    val linePx = (trackStyle.lineWidth * Resources.getSystem().displayMetrics.density).toFloat()
    val polyline = map.addPolyline(
        PolylineOptions()
            .addAll(routeLatLngs)
            .width(linePx)
            .color(pathColorForLine)
            .zIndex(1),
    )
    // Only a non-null polyline is kept, so that the next call can remove it.
    polyline?.let { polylinesRef.add(it) }

    // zIndex 2 draws the dots above the line at zIndex 1 and below the edit-mode red dots at
    // zIndex 3.
    val dotScatterOverlay = map.addVectorOverlay(
        DotScatterPlotOverlayProvider()
            .data(dotScatterData)
            .colors(intArrayOf(dotColor))
            .radius(12)
            .opacity(0.9f)
            .visibility(true)
            .zIndex(2)
            .minZoom(3)
            .maxZoom(20),
    ) as DotScatterPlotOverlay?
    detailScatterOverlay.value = dotScatterOverlay

    // FREE_MODE 跳过自动 fit
    if (drawPointAnimationType == DrawPointAnimationType.FREE_MODE) {
        return
    }
    if (routeLatLngs.isNotEmpty()) {
        // Example at density 2.75 with a panel height of 300: bottom is (300 + 20) × 2.75 = 880 px
        // and top is 140 × 2.75 = 385 px.
        val bottomOverlayPxForRoute = (detailPanelHeight + 20) * dpToPx
        val topPaddingPx = (140f * dpToPx).toInt()
        // This value is passed as norPadding as it is, without density conversion.
        val rightPxForRoute = currentDetailPanelLeftPadding.value
        // 顶距 140dp，底距为详情面板高度 + 20dp
        fitCamera(
            map,
            points = routeLatLngs,
            onNotification = showTodayHomeCard,
            animate = true,
            topPadding = topPaddingPx,
            norPadding = rightPxForRoute,
            lifePadding = bottomOverlayPxForRoute.toInt(),
        )
    }
}
