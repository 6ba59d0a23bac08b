/*
 * Rebuilds the recorder-stay markers and fits the camera around them. Every call clears the point
 * manager first. Markers are drawn again only when they are to be shown, there is at least one
 * stay or track point, and the style has loaded. The camera fit prefers track points over stay
 * coordinates. Marker creation runs inside the style callback, where each stay gets an icon image
 * registered on the style under a content-based id before its annotation is built.
 */
package com.belsaren.android.footprint.map.mapbox

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.mapbox.geojson.Point
import com.mapbox.maps.MapView
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions
import markers.MarkerIconFactory
import track.RecorderStay
import geo.TrackPoint

/** 录音停留点变化时重建标记图层。 */
@Suppress("UNUSED_PARAMETER")
internal suspend fun recorderStayMarkersUpdate(
    showRecorderMarkers: Boolean,
    recorderStays: List<RecorderStay>,
    trackPoints: List<TrackPoint>,
    mapViewPaddingBottom: Int,
    recorderStayPointManager: MutableState<PointAnnotationManager?>,
    mapView: MutableState<MapView?>,
    isStyleLoaded: MutableState<Boolean>,
    currentDetailPanelLeftPadding: State<Int>,
) {
    val manager = recorderStayPointManager.value ?: return
    val mv = mapView.value ?: return
    // Clearing comes before every check, so hidden markers or an unloaded style leave no stays on
    // the map.
    manager.deleteAll()
    if (showRecorderMarkers && (recorderStays.isNotEmpty() || trackPoints.isNotEmpty())) {
        if (isStyleLoaded.value) {
            val points =
                when {
                    trackPoints.isNotEmpty() ->
                        trackPoints.map { Point.fromLngLat(it.longitude, it.latitude) }
                    else ->
                        recorderStays.map { Point.fromLngLat(it.longitude, it.latitude) }
                }
            if (points.isNotEmpty()) {
                MapCameraHelper.fitPoints(
                    mv.mapboxMap,
                    points,
                    hasSheet = false,
                    bottomBase = mapViewPaddingBottom,
                    leftInset = currentDetailPanelLeftPadding.value,
                )
            }
            mv.mapboxMap.getStyle { style ->
                addRecorderStayMarkers(recorderStays, recorderStayPointManager, style)
            }
        }
    }
}

/**
 * Builds one bottom-anchored annotation per stay and creates them all in one batch. The manager is
 * read again from the state here, so if it has become null by the time the style callback runs,
 * nothing is created.
 */
private fun addRecorderStayMarkers(
    markers: List<RecorderStay>,
    recorderStayPointManager: MutableState<PointAnnotationManager?>,
    style: Style,
) {
    val optionsList =
        markers.map { stay ->
            val bitmap = MarkerIconFactory.createMarkerIcon(stay.kind, stay.subtitle, stay.label)
            // The icon id comes from coordinates and the marker content. Stays with identical
            // coordinates and content share one image.
            val iconId =
                "recorder-stay-${stay.latitude}-${stay.longitude}-${stay.kind}-${stay.subtitle}-${stay.label}"
            if (style.getStyleImage(iconId) == null) {
                style.addImage(iconId, bitmap)
            }
            PointAnnotationOptions()
                .withPoint(Point.fromLngLat(stay.longitude, stay.latitude))
                .withIconImage(iconId)
                .withIconAnchor(IconAnchor.BOTTOM)
                .withIconSize(1.0)
        }
    // An empty stay list, which happens when only track points exist, skips the create call.
    if (optionsList.isNotEmpty()) {
        recorderStayPointManager.value?.create(optionsList)
    }
}
