/*
 * Keeps the selected-point marker in step with the selection. Each run clears the marker, then
 * draws a red circle with a white rim if a point is selected. It then either fits the camera to
 * that point, with padding chosen by which panel is open, or calls onSkipCameraMoveHandled
 * instead.
 */
package com.belsaren.android.footprint.map.mapbox

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.mapbox.geojson.Point
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.plugin.annotation.generated.CircleAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.CircleAnnotationOptions
import geo.TrackPoint

/**
 * 选中点特效：清除并重新绘制选中点，需要时将相机移动到该坐标。
 */
suspend fun selectedPointUpdate(
    selectedDataPoint: TrackPoint?,
    selectedCircleManager: MutableState<CircleAnnotationManager?>,
    mapboxMap: MutableState<MapboxMap?>,
    skipCameraMoveForSelectedPoint: Boolean,
    context: Context,
    showMapStepDataInfoView: Boolean,
    showDetailPanel: Boolean,
    detailPanelHeight: Int,
    showTodayHomeCard: Boolean,
    onSkipCameraMoveHandled: () -> Unit,
    currentDetailPanelLeftPadding: State<Int>
) {
    val mgr = selectedCircleManager.value ?: return
    val map = mapboxMap.value ?: return
    // Clearing comes before the null check, so passing no point removes the old marker.
    mgr.deleteAll()
    val selectedDataPoint = selectedDataPoint ?: return
    val circle = CircleAnnotationOptions()
        .withPoint(Point.fromLngLat(selectedDataPoint.lng, selectedDataPoint.lat))
        .withCircleRadius(8.0)
        .withCircleColor(0xffff0000.toInt())
        .withCircleOpacity(1.0)
        .withCircleStrokeWidth(2.0)
        .withCircleStrokeColor(0xffffffff.toInt())
    mgr.create(circle)
    if (!skipCameraMoveForSelectedPoint) {
        val densityDpi = context.resources.displayMetrics.density
        // The step info view takes precedence over the detail panel. For example, with only the
        // detail panel open, a height of 300 and density 3, bottom padding is (300 + 20) * 3 = 960
        // px and top padding is 140 * 3 = 420 px.
        val bottomPaddingDp = when {
            showMapStepDataInfoView -> 260f
            showDetailPanel -> (detailPanelHeight + 20).toFloat()
            else -> 200f
        }
        val bottomPadding = (bottomPaddingDp * densityDpi).toInt()
        val topPaddingDp = if (showMapStepDataInfoView) 120 else if (showDetailPanel) 140 else 120
        val topPadding = (topPaddingDp * densityDpi).toInt()
        val eff = currentDetailPanelLeftPadding.value
        // The single point is passed as a one-element list, together with the panel left padding
        // read at this moment.
        MapCameraHelper.fitPoints(map, listOf(Point.fromLngLat(selectedDataPoint.lng, selectedDataPoint.lat)), showTodayHomeCard, topPadding, eff, bottomPadding, null)
    } else {
        // The skip callback runs only on this path. It is not called when the camera moves or when
        // the call returns early.
        onSkipCameraMoveHandled()
    }
}
