/*
 * Shows the points selected for deletion in edit mode as a red dot scatter overlay, and outside
 * FREE_MODE fits the camera to them. Any earlier red overlay is removed first, so each call
 * replaces it. A new one is built only when preDeleteDataPoints is empty, the detail panel is
 * shown and at least one point is selected. Each point goes through CoordinateConverter, whose
 * pair is read as first = longitude and second = latitude, swapped into LatLng(lat, lng).
 */
package com.belsaren.android.footprint.map.tencent

import android.content.Context
import android.graphics.Color
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.belsaren.android.footprint.model.StepDataRealmModel
import com.belsaren.android.footprint.ui.components.mapScreen.TrackUtils.DrawPointAnimationType
import com.tencent.map.sdk.utilities.visualization.datamodels.ScatterLatLng
import com.tencent.map.sdk.utilities.visualization.scatterplot.DotScatterPlotOverlay
import com.tencent.map.sdk.utilities.visualization.scatterplot.DotScatterPlotOverlayProvider
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import app.browser.CoordinateConverter

/** 编辑模式待删红点散点图。 */
internal suspend fun updateEditModeScatter(
    preDeleteDataPoints: List<StepDataRealmModel>,
    showDetailPanel: Boolean,
    selectedDataPointList: List<StepDataRealmModel>,
    drawPointAnimationType: DrawPointAnimationType,
    context: Context,
    detailPanelHeight: Int,
    showTodayHomeCard: Boolean,
    tencentMap: MutableState<TencentMap?>,
    editModeScatterOverlay: MutableState<DotScatterPlotOverlay?>,
    currentDetailPanelLeftPadding: State<Int>,
) {
    // With no map, the old red overlay is left as it is.
    val map = tencentMap.value ?: return

    editModeScatterOverlay.value?.remove()
    editModeScatterOverlay.value = null

    // A non-empty preDeleteDataPoints ends with no red overlay at all, since the old one was just
    // removed.
    if (preDeleteDataPoints.isNotEmpty()) return

    if (showDetailPanel && selectedDataPointList.isNotEmpty()) {
        val toDeleteDotData = selectedDataPointList.map { delPoint ->
            val ltLng =
                CoordinateConverter.convert(delPoint.longitude, delPoint.latitude)
            ScatterLatLng(
                LatLng(ltLng.second, ltLng.first),
                0,
            )
        }
        // Radius 30 and zIndex 3 make these dots larger than the route dots (radius 12, zIndex 2)
        // and draw them on top.
        val toDeleteOverlay = map.addVectorOverlay(
            DotScatterPlotOverlayProvider()
                .data(toDeleteDotData)
                .colors(intArrayOf(Color.RED))
                .radius(30)
                .opacity(0.9f)
                .visibility(true)
                .zIndex(3)
                .minZoom(3)
                .maxZoom(20),
        ) as DotScatterPlotOverlay?
        editModeScatterOverlay.value = toDeleteOverlay

        // The overlay is already stored at this point, so returning here keeps the red dots and
        // skips only the camera.
        if (drawPointAnimationType == DrawPointAnimationType.FREE_MODE) {
            // FREE_MODE 只更新待删除散点 overlay，不触发自动 fit
            return
        }

        // The coordinates are converted again in the same way to give plain LatLng points for the
        // camera fit.
        val pointsToDelete = selectedDataPointList.map {
            val delLatLng = CoordinateConverter.convert(it.longitude, it.latitude)
            LatLng(
                delLatLng.second,
                delLatLng.first,
            )
        }
        val dpToPx = context.resources.displayMetrics.density
        // Example at density 2 with a panel height of 300: bottom is 640 px and top is 280 px, the
        // same insets as the route fit.
        val bottomOverlay0 = (detailPanelHeight + 20f) * dpToPx
        val topPadding0 = (140f * dpToPx).toInt()
        val rightPx0 = currentDetailPanelLeftPadding.value
        fitCamera(
            map,
            points = pointsToDelete,
            onNotification = showTodayHomeCard,
            animate = true,
            topPadding = topPadding0,
            norPadding = rightPx0,
            lifePadding = bottomOverlay0.toInt(),
        )
    }
}
