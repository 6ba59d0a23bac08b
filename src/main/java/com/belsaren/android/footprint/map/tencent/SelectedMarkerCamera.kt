/*
 * Places a marker on the selected track point and, unless told to skip, fits the camera to that
 * one point. The paddings depend on which bottom view is shown. Once a map exists, the marker held
 * in selectedMarkerRef is removed first, so a null point just clears it. When skipping,
 * onSkipCameraMoveHandled is called in place of the camera move.
 */
package com.belsaren.android.footprint.map.tencent

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import com.tencent.tencentmap.mapsdk.maps.model.Marker
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions
import app.browser.CoordinateConverter
import geo.TrackPoint

/** 单点标记与主图相机。 */
internal suspend fun updateSelectedMarkerCamera(
    selectedDataPoint: TrackPoint?,
    tencentMap: MutableState<TencentMap?>,
    selectedMarkerRef: MutableState<Marker?>,
    skipCameraMoveForSelectedPoint: Boolean,
    context: Context,
    showMapStepDataInfoView: Boolean,
    /** 由 UI 传入当前值 */
    showDetailPanel: Boolean,
    detailPanelHeight: Int,
    showTodayHomeCard: Boolean,
    onSkipCameraMoveHandled: () -> Unit,
    currentDetailPanelLeftPadding: State<Int>,
) {
    val map = tencentMap.value ?: return
    selectedMarkerRef.value?.remove()
    selectedMarkerRef.value = null
    val point = selectedDataPoint ?: return

    val latLng = CoordinateConverter.convert(
        point.longitude,
        point.latitude,
    )
    val longitude = latLng.first
    val latitude = latLng.second
    // Anchor (0.5, 1.0) puts the bottom-centre of the marker on the point.
    val newMarker = map.addMarker(
        MarkerOptions(LatLng(latitude, longitude))
            .anchor(0.5f, 1.0f)
            .zIndex(2f),
    )
    // If addMarker returns null, neither the camera move nor the skip callback runs.
    newMarker?.let {
        selectedMarkerRef.value = it
        if (!skipCameraMoveForSelectedPoint) {
            val dpToPx = context.resources.displayMetrics.density
            // The info view wins over the detail panel. At density 2 the bottom is 520 px with the
            // info view, (300 + 20) × 2 = 640 px with a 300-high panel, and 400 px otherwise.
            val bottomOverlay = if (showMapStepDataInfoView) {
                260f * dpToPx
            } else if (showDetailPanel) {
                (detailPanelHeight + 20f) * dpToPx
            } else {
                200f * dpToPx
            }
            // At density 2 the top is 280 px with the panel only, and 240 px in the other two
            // cases.
            val topPadding = if (showMapStepDataInfoView) {
                (120f * dpToPx).toInt()
            } else if (showDetailPanel) {
                (140f * dpToPx).toInt()
            } else {
                (120f * dpToPx).toInt()
            }
            // This pixel value is used as norPadding without conversion.
            val rightPx = currentDetailPanelLeftPadding.value
            fitCamera(
                map,
                points = listOf(LatLng(latitude, longitude)),
                onNotification = showTodayHomeCard,
                animate = true,
                topPadding = topPadding,
                norPadding = rightPx,
                lifePadding = bottomOverlay.toInt(),
            )
        } else {
            onSkipCameraMoveHandled()
        }
    }
}
