/*
 * Moves the map camera to follow the user or to frame a track, depending on the selected filter
 * and the animation type. Nothing happens without a map, while the detail panel or step info view
 * is shown, or in free mode. Filter 0 centres on the current location. Filters 2 and 3 follow the
 * location in follow mode or fit the track points in scale mode. Every other filter does the same,
 * but with a north-up follow and a fit over all multi-day segments. A null location skips the
 * follow paths, and an empty point list skips the fit.
 */
package com.belsaren.android.footprint.map.mapbox

import android.location.Location
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.belsaren.android.footprint.ui.components.mapScreen.TrackUtils.DrawPointAnimationType
import com.mapbox.geojson.Point
import com.mapbox.maps.MapboxMap
import geo.TrackPoint

/** 模式切换、筛选或轨迹点更新后调整相机。 */
@Suppress("UNUSED_PARAMETER")
internal suspend fun trackCameraUpdate(
    showDetailPanel: Boolean,
    showMapStepDataInfoView: Boolean,
    drawPointAnimationType: DrawPointAnimationType,
    selectedFilter: Int,
    currentLocation: Location?,
    trackPoints: List<TrackPoint>,
    showTodayHomeCard: Boolean,
    mapViewPaddingBottom: Int,
    multiDayTrackSegments: Map<String, List<List<TrackPoint>>>,
    mapboxMap: MutableState<MapboxMap?>,
    mapboxProjectionType: String,
    currentDetailPanelLeftPadding: State<Int>,
    preserveZoomOnFollow: Boolean,
    isHeadUpMode: Boolean,
) {
    val mbMap = mapboxMap.value ?: return
    if (showDetailPanel || showMapStepDataInfoView) return
    if (drawPointAnimationType == DrawPointAnimationType.FREE_MODE) return
    val locPadding = currentDetailPanelLeftPadding.value
    when (selectedFilter) {
        0 -> {
            // On the globe projection the zoom drops to 1.2; on any other projection the current
            // zoom is kept, so only the centre and left padding change.
            currentLocation?.let { loc ->
                MapCameraHelper.animateCameraTo(
                    mbMap,
                    loc.latitude,
                    loc.longitude,
                    zoom = if (mapboxProjectionType == "globe") 1.2 else mbMap.cameraState.zoom,
                    paddingLeft = locPadding,
                )
            }
        }

        2 -> {
            // Follow uses zoom 15 unless the current zoom is to be kept. Head-up mode turns the
            // camera to the location's bearing and tilts it to 60 degrees; otherwise the map faces
            // north and keeps its pitch.
            if (drawPointAnimationType == DrawPointAnimationType.FOLLOW_MODE) {
                currentLocation?.let { loc ->
                    MapCameraHelper.animateCameraTo(
                        mbMap,
                        loc.latitude,
                        loc.longitude,
                        zoom = if (preserveZoomOnFollow) mbMap.cameraState.zoom else 15.0,
                        bearing = if (isHeadUpMode) loc.bearing.toDouble() else 0.0,
                        pitch = if (isHeadUpMode) 60.0 else mbMap.cameraState.pitch,
                        paddingLeft = locPadding,
                    )
                }
            }
            // Follow and scale are separate checks, but the type holds a single value, so at most
            // one of them runs.
            if (drawPointAnimationType == DrawPointAnimationType.SCALE_MODE) {
                val points =
                    trackPoints.map { Point.fromLngLat(it.longitude, it.latitude) }
                if (points.isNotEmpty()) {
                    MapCameraHelper.fitPoints(
                        mbMap,
                        points,
                        hasSheet = showTodayHomeCard,
                        bottomBase = mapViewPaddingBottom,
                        leftInset = locPadding,
                    )
                }
            }
        }

        3 -> {
            if (drawPointAnimationType == DrawPointAnimationType.FOLLOW_MODE) {
                currentLocation?.let { loc ->
                    MapCameraHelper.animateCameraTo(
                        mbMap,
                        loc.latitude,
                        loc.longitude,
                        zoom = if (preserveZoomOnFollow) mbMap.cameraState.zoom else 15.0,
                        bearing = if (isHeadUpMode) loc.bearing.toDouble() else 0.0,
                        pitch = if (isHeadUpMode) 60.0 else mbMap.cameraState.pitch,
                        paddingLeft = locPadding,
                    )
                }
            }
            if (drawPointAnimationType == DrawPointAnimationType.SCALE_MODE) {
                val points =
                    trackPoints.map { Point.fromLngLat(it.longitude, it.latitude) }
                if (points.isNotEmpty()) {
                    MapCameraHelper.fitPoints(
                        mbMap,
                        points,
                        hasSheet = showTodayHomeCard,
                        bottomBase = mapViewPaddingBottom,
                    )
                }
            }
        }

        else -> {
            // Filter 1 and any unlisted value land here, and this follow path ignores head-up mode
            // by always using bearing 0.
            if (drawPointAnimationType == DrawPointAnimationType.FOLLOW_MODE) {
                currentLocation?.let { loc ->
                    MapCameraHelper.animateCameraTo(
                        mbMap,
                        loc.latitude,
                        loc.longitude,
                        zoom = if (preserveZoomOnFollow) mbMap.cameraState.zoom else 15.0,
                        bearing = 0.0,
                        pitch = mbMap.cameraState.pitch,
                        paddingLeft = locPadding,
                    )
                }
            }
            if (drawPointAnimationType == DrawPointAnimationType.SCALE_MODE) {
                // Flattens days into segments and segments into points across all days; for
                // example, days holding [[p1, p2], [p3]] and [[p4]] give p1, p2, p3, p4, in the
                // map's iteration order.
                val points =
                    multiDayTrackSegments.values.flatten().flatten().map {
                        Point.fromLngLat(it.longitude, it.latitude)
                    }
                if (points.isNotEmpty()) {
                    MapCameraHelper.fitPoints(
                        mbMap,
                        points,
                        hasSheet = showTodayHomeCard,
                        bottomBase = mapViewPaddingBottom,
                    )
                }
            }
        }
    }
}
