/*
 * Redraws the red selection dots for edit mode and, when needed, moves the camera to show them.
 * Each call first clears every circle from the edit-mode manager. It then draws one circle per
 * selected point, but only when the detail panel is shown and nothing is pending deletion. Finally
 * it fits the camera around those points unless the animation type is free mode. Both the circle
 * manager and the map must already be set, or the call does nothing.
 */
package com.belsaren.android.footprint.map.mapbox

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import com.belsaren.android.footprint.model.StepDataRealmModel
import com.belsaren.android.footprint.ui.components.mapScreen.TrackUtils.DrawPointAnimationType
import com.mapbox.geojson.Point
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.plugin.annotation.generated.CircleAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.CircleAnnotationOptions

/** 渲染点选/框选红点。 */
@Suppress("UNUSED_PARAMETER")
internal suspend fun editModePointsUpdate(
    preDeleteDataPoints: List<StepDataRealmModel>,
    showDetailPanel: Boolean,
    selectedDataPointList: List<StepDataRealmModel>,
    drawPointAnimationType: DrawPointAnimationType,
    detailPanelHeight: Int,
    screenHeight: Double,
    showTodayHomeCard: Boolean,
    editModeCircleManager: MutableState<CircleAnnotationManager?>,
    mapboxMap: MutableState<MapboxMap?>,
    currentDetailPanelLeftPadding: State<Int>,
) {
    val manager = editModeCircleManager.value ?: return
    val mbMap = mapboxMap.value ?: return
    // Clearing happens before the pending-deletion check, so a non-empty deletion list leaves the
    // map with no dots at all.
    manager.deleteAll()
    if (preDeleteDataPoints.isNotEmpty()) return
    if (showDetailPanel && selectedDataPointList.isNotEmpty()) {
        selectedDataPointList.forEach { point ->
            val opts =
                CircleAnnotationOptions().apply {
                    withPoint(Point.fromLngLat(point.longitude, point.latitude))
                    withCircleRadius(8.0)
                    withCircleColor(Color.Red.toArgb())
                    withCircleOpacity(0.9)
                }
            manager.create(opts)
        }
        if (drawPointAnimationType == DrawPointAnimationType.FREE_MODE) return
        val points = selectedDataPointList.map { Point.fromLngLat(it.longitude, it.latitude) }
        // Scales the panel height by screen height over 932 and adds 100; for example, a 1864
        // screen and a 300 panel give 1864 / 932 * 300 = 600, plus 100 = 700.
        val bottomPadding = (screenHeight / 932.0 * detailPanelHeight).toInt() + 100
        MapCameraHelper.fitPoints(
            mbMap,
            points,
            hasSheet = showTodayHomeCard,
            leftInset = currentDetailPanelLeftPadding.value,
            bottomBase = bottomPadding,
        )
    }
}
