/*
 * Builds the map view from the screen's data by handing one shared set of inputs to whichever of
 * two engine composables useInternationalMap selects. Line, photo and base-map flags are first
 * folded into TrackStyle, PhotoStyle and MapStyleConfig. Each of these is remembered against only
 * the arguments it reads, so unrelated recompositions keep the same instances. Everything is then
 * packed into a MapEngineParams. The Mapbox engine receives only that object and the modifier. The
 * Tencent engine receives it as mapViewState, plus named arguments: some are filled from the same
 * values, and the rest are fixed to null, zero, false or empty lists. MapEngineParams holds only
 * values and callbacks and has no behavior of its own.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import android.graphics.Bitmap
import android.location.Location
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.belsaren.android.footprint.map.tencent.TencentMapContent
import com.belsaren.android.footprint.map.tencent.argbColor
import com.belsaren.android.footprint.model.StepDataRealmModel
import geo.GeoBounds
import geo.TrackPoint
import map.MapStyleType
import mapdata.PhotoStyle
import mapstyle.MapStyleConfig
import model.TrackStyle
import track.RecorderStay
import track.RecorderTrack

/**
 * 地图引擎切换：偏好 map_use_international_map 为 true 时用 Mapbox（WGS-84），否则用腾讯地图
 * （GCJ-02，由引擎内部转换）。两种引擎收到同一组数据与回调；线条/照片/底图样式在此由配置偏好合成。
 */
@Composable
fun MapContent(
    useInternationalMap: Boolean,
    selectedFilter: Int,
    trackPoints: List<TrackPoint>,
    trackSegments: List<List<TrackPoint>>,
    multiDayTrackSegments: Map<String, List<List<TrackPoint>>>,
    multiDayTrackDrawVersion: Int,
    backgroundTrackSegments: List<List<TrackPoint>>,
    lifetimeTaskId: Int,
    lifetimePoints: List<TrackPoint>,
    photoPoints: List<TrackPoint>,
    showLineOrPoints: Boolean,
    mapDisplayType: Int,
    showAddressName: Boolean,
    showBuildings: Boolean,
    showPhotoData: Boolean,
    lineAlpha: Double,
    spotAlpha: Double,
    lineWidth: Int,
    lineColor: String,
    photoColor: String,
    mapboxProjectionType: String,
    drawPointAnimationType: TrackUtils.DrawPointAnimationType,
    onDrawPointAnimationTypeChanged: (TrackUtils.DrawPointAnimationType) -> Unit,
    currentLocation: Location?,
    isImmersiveMode: Boolean,
    showDetailPanel: Boolean,
    detailPanelTrackPoints: List<TrackPoint>,
    preDeleteDataPoints: List<StepDataRealmModel>,
    selectedDataPointList: List<StepDataRealmModel>,
    showTodayHomeCard: Boolean,
    selectedDataPoint: TrackPoint?,
    skipCameraMoveForSelectedPoint: Boolean,
    onSkipCameraMoveHandled: () -> Unit,
    showMapStepDataInfoView: Boolean,
    showRecorderMarkers: Boolean,
    recorderTracks: List<RecorderTrack>,
    recorderStays: List<RecorderStay>,
    focusStayTrigger: Int,
    focusStayLat: Double,
    focusStayLng: Double,
    searchTargetTrigger: Int,
    searchTargetLat: Double,
    searchTargetLng: Double,
    zoomInTrigger: Int,
    zoomOutTrigger: Int,
    resetCameraTrigger: Int,
    snapshotTrigger: Int,
    onSnapshotReady: (Bitmap) -> Unit,
    selectedTime: Long,
    originalDayDataPoints: List<StepDataRealmModel>,
    onSingleStepDataPointClick: (StepDataRealmModel) -> Unit,
    onDetailTrackPointClick: (StepDataRealmModel) -> Unit,
    onEmptyAreaClick: () -> Unit,
    onViewportChanged: (GeoBounds, Int, Int, Double, Double, Double) -> Unit,
    onMapStyleLoaded: () -> Unit,
    modifier: Modifier = Modifier,
    highlightedMoveTrackId: String? = null,
    detailPanelHeight: Int = 0,
    detailPanelLeftPadding: Int = 0,
    mapViewPaddingBottom: Int = 0,
    preserveZoomOnFollow: Boolean = false,
    isHeadUpMode: Boolean = false,
) {
    // A new TrackStyle is made only when the color, width or alpha changes. Width arrives as a
    // whole number and is widened to Double, so a width of 3 becomes 3.0.
    val trackStyle = remember(lineColor, lineWidth, lineAlpha) {
        TrackStyle(color = lineColor, width = lineWidth.toDouble(), opacity = lineAlpha)
    }
    // The photo color is given a fixed alpha of 1.0. The Tencent branch, by contrast, builds its
    // line color with lineAlpha as the alpha.
    val photoStyle = remember(showPhotoData, photoColor) {
        PhotoStyle(showPhotos = showPhotoData, color = argbColor(1.0, photoColor))
    }
    // Keyed on the three inputs it reads. The other settings can change without producing a new
    // MapStyleConfig.
    val mapStyleConfig = remember(mapDisplayType, showAddressName, showBuildings) {
        // The first entry whose styleId equals mapDisplayType is chosen. A value that matches no
        // entry, for example 7 when no style uses 7, falls back to NORMAL instead of failing.
        // baseMapEnabled is always set to true here.
        MapStyleConfig(
            type = MapStyleType.entries.firstOrNull { it.styleId == mapDisplayType } ?: MapStyleType.NORMAL,
            poisEnabled = showAddressName,
            building3dEffectEnable = showBuildings,
            baseMapEnabled = true
        )
    }
    // This is not remembered, so a new MapEngineParams is built on every recomposition of
    // MapContent. The arguments are positional and must follow the constructor order exactly.
    // Several neighbours share a type, such as focusStayLat and focusStayLng or the three trigger
    // counters, and swapping two of them would still compile. spotAlpha fills spotOpacity, and the
    // already-resolved styles fill trackStyle, photoStyle and mapStyleConfig.
    val params = MapEngineParams(
        selectedFilter, trackPoints, trackSegments, multiDayTrackSegments, multiDayTrackDrawVersion,
        backgroundTrackSegments, lifetimeTaskId, lifetimePoints, photoPoints, showLineOrPoints,
        trackStyle, photoStyle, spotAlpha, mapStyleConfig, mapboxProjectionType,
        drawPointAnimationType, onDrawPointAnimationTypeChanged, currentLocation, isImmersiveMode,
        preserveZoomOnFollow, isHeadUpMode, showDetailPanel, detailPanelTrackPoints, detailPanelHeight,
        detailPanelLeftPadding, preDeleteDataPoints, selectedDataPointList, showTodayHomeCard,
        mapViewPaddingBottom, selectedDataPoint, skipCameraMoveForSelectedPoint, onSkipCameraMoveHandled,
        showMapStepDataInfoView, showRecorderMarkers, recorderTracks, recorderStays, highlightedMoveTrackId,
        focusStayTrigger, focusStayLat, focusStayLng, searchTargetTrigger, searchTargetLat, searchTargetLng,
        zoomInTrigger, zoomOutTrigger, resetCameraTrigger, snapshotTrigger, onSnapshotReady, selectedTime,
        originalDayDataPoints, onSingleStepDataPointClick, onDetailTrackPointClick, onEmptyAreaClick,
        onViewportChanged, onMapStyleLoaded
    )
    // Changing useInternationalMap swaps which engine composable is emitted, so the other engine
    // leaves composition and any state it remembered is dropped.
    if (useInternationalMap) {
        // Mapbox reads every input, including callbacks and trigger counters, through params. In
        // the Tencent branch the modifier goes on a wrapping Box instead. That branch wraps
        // onSnapshotReady so a null bitmap is dropped and never reaches the screen. It turns on
        // followLocation only for FOLLOW_MODE, animates focus unless
        // skipCameraMoveForSelectedPoint is set, and hides the location marker in immersive mode.
        // It also moves the camera to the search target whenever searchTargetTrigger changes.
        MapboxMapContent(params, modifier)
    } else Box(modifier) {
        // The engine's own parameters where it has one; the rest it reads from params.
        TencentMapContent(
            mapViewState = params, showPointMarkers = false, trackPoints = emptyList(), extraTrackPoints = null,
            lineColor = argbColor(lineAlpha, lineColor), pointColors = null, lineWidth = lineWidth,
            segmentColors = null, segmentBreaks = null, lineStyle = 0, detailPanelTrackPoints = emptyList(),
            detailPanelVersion = 0, focusRequest = selectedDataPoint, highlightPoints = null, focusVersion = 0,
            animateFocus = !skipCameraMoveForSelectedPoint, onFocusHandled = onSkipCameraMoveHandled,
            highlightPointNames = null, isDetailMode = showDetailPanel,
            followLocation = drawPointAnimationType == TrackUtils.DrawPointAnimationType.FOLLOW_MODE,
            drawPointAnimationType = drawPointAnimationType, showLocationMarker = !isImmersiveMode,
            pointColor = 0, initialZoom = 0.0, displayMode = selectedFilter, photoMarkers = null,
            photoMarkerSize = 0, photoMarkerBorderColor = 0, photoMarkerVersion = 0,
            overlayPolygons = null, overlayVersion = 0, overlayConfig = photoStyle, settings = mapStyleConfig,
            trackDisplayMode = trackStyle, pointSpacingMeters = spotAlpha, currentLocation = currentLocation,
            onMarkerClick = null, onMapStyleLoaded = onMapStyleLoaded,
            onDrawPointAnimationTypeChanged = onDrawPointAnimationTypeChanged, snapshotTrigger = snapshotTrigger,
            zoomInTrigger = zoomInTrigger, zoomOutTrigger = zoomOutTrigger, resetBearingTrigger = resetCameraTrigger,
            onSnapshotReady = { it?.let(onSnapshotReady) }, stepRecords = originalDayDataPoints, stepData = null,
            onMapClick = onSingleStepDataPointClick, onMapLongClick = onDetailTrackPointClick, isVisible = true,
            gesturesEnabled = true, onCameraIdle = onEmptyAreaClick, showStepData = showLineOrPoints,
            showAccuracyCircle = false, mapThemeId = mapDisplayType, markerColor = 0, showStartEnd = true,
            startLabel = null, endLabel = null, showEndLabel = true, cityNames = null, isShareMode = false,
            shareCenterLatitude = 0.0, shareCenterLongitude = 0.0, shareCameraTrigger = 0,
            moveToLatitude = searchTargetLat, moveToLongitude = searchTargetLng, moveToTrigger = searchTargetTrigger,
            cityPoints = null, cityLabelScale = 1f, cityLabelPrefix = null, cityLabelSuffix = null
        )
    }
}

/** 两种地图引擎共用的输入：数据、样式、相机触发器与回调 */
class MapEngineParams(
    val selectedFilter: Int,
    val trackPoints: List<TrackPoint>,
    val trackSegments: List<List<TrackPoint>>,
    val multiDayTrackSegments: Map<String, List<List<TrackPoint>>>,
    val multiDayTrackDrawVersion: Int,
    val backgroundTrackSegments: List<List<TrackPoint>>,
    val lifetimeTaskId: Int,
    val lifetimePoints: List<TrackPoint>,
    val photoPoints: List<TrackPoint>,
    val showLineOrPoints: Boolean,
    val trackStyle: TrackStyle,
    val photoStyle: PhotoStyle,
    val spotOpacity: Double,
    val mapStyleConfig: MapStyleConfig,
    val mapboxProjectionType: String,
    val drawPointAnimationType: TrackUtils.DrawPointAnimationType,
    val onDrawPointAnimationTypeChanged: (TrackUtils.DrawPointAnimationType) -> Unit,
    val currentLocation: Location?,
    val isImmersiveMode: Boolean,
    val preserveZoomOnFollow: Boolean,
    val isHeadUpMode: Boolean,
    val showDetailPanel: Boolean,
    val detailPanelTrackPoints: List<TrackPoint>,
    val detailPanelHeight: Int,
    val detailPanelLeftPadding: Int,
    val preDeleteDataPoints: List<StepDataRealmModel>,
    val selectedDataPointList: List<StepDataRealmModel>,
    val showTodayHomeCard: Boolean,
    val mapViewPaddingBottom: Int,
    val selectedDataPoint: TrackPoint?,
    val skipCameraMoveForSelectedPoint: Boolean,
    val onSkipCameraMoveHandled: () -> Unit,
    val showMapStepDataInfoView: Boolean,
    val showRecorderMarkers: Boolean,
    val recorderTracks: List<RecorderTrack>,
    val recorderStays: List<RecorderStay>,
    val highlightedMoveTrackId: String?,
    val focusStayTrigger: Int,
    val focusStayLat: Double,
    val focusStayLng: Double,
    val searchTargetTrigger: Int,
    val searchTargetLat: Double,
    val searchTargetLng: Double,
    val zoomInTrigger: Int,
    val zoomOutTrigger: Int,
    val resetCameraTrigger: Int,
    val snapshotTrigger: Int,
    val onSnapshotReady: (Bitmap) -> Unit,
    val selectedTime: Long,
    val originalDayDataPoints: List<StepDataRealmModel>,
    val onSingleStepDataPointClick: (StepDataRealmModel) -> Unit,
    val onDetailTrackPointClick: (StepDataRealmModel) -> Unit,
    val onEmptyAreaClick: () -> Unit,
    val onViewportChanged: (GeoBounds, Int, Int, Double, Double, Double) -> Unit,
    val onMapStyleLoaded: () -> Unit,
)
