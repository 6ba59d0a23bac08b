/*
 * Hosts a Tencent TextureMapView inside Compose and keeps the map in step with screen state. The
 * view factory publishes the map into tencentMapState, and most effects list tencentMapState.value
 * as a key, so they run again once the map exists. Each group of inputs has its own
 * LaunchedEffect: track filter, detail panel, focus, recorder overlays, location, lifetime and
 * photo dots, city labels, share mode and button triggers. These effects hand remembered lists and
 * holders to helper functions, so drawn polylines, markers and overlays outlive a single run. Host
 * lifecycle events are forwarded to the view and location source, and disposal effects pass the
 * remembered lists to disposer helpers. A haversine distance function and two bitmap builders for
 * dots and labels close the file.
 */
package com.belsaren.android.footprint.map.tencent

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.location.Location
import android.os.Handler
import android.os.Looper
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.belsaren.android.footprint.model.StepDataRealmModel
import com.tencent.map.sdk.utilities.visualization.scatterplot.DotScatterPlotOverlay
import com.belsaren.android.footprint.ui.components.mapScreen.TrackUtils.DrawPointAnimationType
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.TextureMapView
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import com.tencent.tencentmap.mapsdk.maps.model.Circle
import com.tencent.tencentmap.mapsdk.maps.model.Marker
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions
import com.tencent.tencentmap.mapsdk.maps.model.Polyline
import mapstate.MapDisplaySettings
import mapstate.MapFocusRequest
import mapstate.MapLayerConfig
import mapstate.MapViewState
import mapstate.TrackDisplayMode
import kotlin.jvm.internal.Ref
import kotlin.math.max

/**
 * 通用地图内容组合，包含 AndroidView 和所有 overlay 渲染逻辑。
 */
@Composable
fun TencentMapContent(
    mapViewState: MapViewState,
    showPointMarkers: Boolean,
    trackPoints: List<LatLng>,
    extraTrackPoints: List<LatLng>?,
    lineColor: Int,
    pointColors: Map<Int, Int>?,
    lineWidth: Int,
    segmentColors: Map<Int, Int>?,
    segmentBreaks: List<Int>?,
    lineStyle: Int,
    detailPanelTrackPoints: List<LatLng>,
    detailPanelVersion: Int,
    focusRequest: MapFocusRequest?,
    highlightPoints: List<LatLng>?,
    focusVersion: Int,
    animateFocus: Boolean,
    onFocusHandled: (() -> Unit)?,
    highlightPointNames: List<String>?,
    isDetailMode: Boolean,
    followLocation: Boolean,
    drawPointAnimationType: DrawPointAnimationType,
    showLocationMarker: Boolean,
    pointColor: Int,
    initialZoom: Double,
    displayMode: Int,
    photoMarkers: List<Any>?,
    photoMarkerSize: Int,
    photoMarkerBorderColor: Int,
    photoMarkerVersion: Int,
    overlayPolygons: List<Any>?,
    overlayVersion: Int,
    overlayConfig: MapLayerConfig?,
    settings: MapDisplaySettings,
    trackDisplayMode: TrackDisplayMode?,
    pointSpacingMeters: Double,
    currentLocation: Location?,
    onMarkerClick: ((Any?, Any?, Any?, Any?, Any?, Any?) -> Unit)?,
    onMapStyleLoaded: () -> Unit,
    onDrawPointAnimationTypeChanged: (DrawPointAnimationType) -> Unit,
    snapshotTrigger: Int,
    zoomInTrigger: Int,
    zoomOutTrigger: Int,
    resetBearingTrigger: Int,
    onSnapshotReady: ((Bitmap?) -> Unit)?,
    stepRecords: List<StepDataRealmModel>,
    stepData: StepDataRealmModel?,
    onMapClick: (StepDataRealmModel) -> Unit,
    onMapLongClick: (StepDataRealmModel) -> Unit,
    isVisible: Boolean,
    gesturesEnabled: Boolean,
    onCameraIdle: () -> Unit,
    showStepData: Boolean,
    showAccuracyCircle: Boolean,
    mapThemeId: Int,
    markerColor: Int,
    showStartEnd: Boolean,
    startLabel: String?,
    endLabel: String?,
    showEndLabel: Boolean,
    cityNames: List<String>?,
    isShareMode: Boolean,
    shareCenterLatitude: Double,
    shareCenterLongitude: Double,
    shareCameraTrigger: Int,
    moveToLatitude: Double,
    moveToLongitude: Double,
    moveToTrigger: Int,
    cityPoints: List<LatLng>?,
    cityLabelScale: Float,
    cityLabelPrefix: String?,
    cityLabelSuffix: String?,
) {
    // 获取当前 Context（用于创建 MapView）
    val context = LocalContext.current
    // The lifecycle owner is a key of the lifecycle effect below, so a new owner removes the old
    // observer and registers a fresh one.
    val lifecycleOwner = LocalLifecycleOwner.current
    // 其余引擎输入（多日分段、全部足迹、照片、明细面板、记录面板、聚焦）
    val p = mapViewState

    // Read through rememberUpdatedState so the share-mode effect, which is not keyed on
    // markerColor, draws its marker in the colour of the latest composition when it next runs.
    val currentMarkerColor by rememberUpdatedState(markerColor)

    // 地图引用
    val tencentMapState = remember { mutableStateOf<TencentMap?>(null) }
    // Stays null until the AndroidView factory stores the created view; the lifecycle observer and
    // the disposer read .value when they act, so they see the view even though it appears after
    // they were set up.
    val mapView = remember { mutableStateOf<TextureMapView?>(null) }
    // Passed on as the State object, not its value, so the camera helpers read the left padding
    // current when they execute rather than the one at effect launch.
    val currentDetailPanelLeftPadding = rememberUpdatedState(p.detailPanelLeftPadding)

    // 供地图回调读取的最新参数（TencentMapGestureHandler）
    val currentStepRecords = rememberUpdatedState(stepRecords)
    // These holders are captured when the gesture handler is built inside the view factory, which
    // runs only when the view is created; the handler sees later click callbacks, step data and
    // modes only by reading these states at event time.
    val currentIsDetailMode = rememberUpdatedState(isDetailMode)
    val currentStepData = rememberUpdatedState(stepData)
    val currentDisplayMode = rememberUpdatedState(displayMode)
    val currentShowStepData = rememberUpdatedState(showStepData)
    val currentOnMapClick = rememberUpdatedState(onMapClick)
    val currentOnMapLongClick = rememberUpdatedState(onMapLongClick)
    val currentOnCameraIdle = rememberUpdatedState(onCameraIdle)
    // Touch-down position and the camera at touch-down are holders shared across the gesture
    // handler's callbacks, so a value stored by one callback is visible to another.
    val touchDownX = remember { mutableStateOf(0f) }
    val touchDownY = remember { mutableStateOf(0f) }
    val cameraPositionOnDown = remember { mutableStateOf<CameraPosition?>(null) }
    // Remembered so the gesture handler gets one main-looper Handler across recompositions for
    // posting work to the UI thread.
    val handler = remember { Handler(Looper.getMainLooper()) }

    // 已绘制的地图元素，用于重绘和释放
    val trackPolylines = remember { mutableListOf<Polyline>() }
    val trackMarkers = remember { mutableListOf<Marker>() }
    val circles = remember { mutableListOf<Circle>() }
    val focusMarker = remember { mutableStateOf<Marker?>(null) }
    val focusStayCircle = remember { mutableStateOf<Circle?>(null) }
    val recorderStayMarkers = remember { mutableListOf<Marker>() }
    val recorderTrackPolylines = remember { mutableListOf<Polyline>() }
    val detailPolylines = remember { mutableListOf<Polyline>() }
    val mainScatterOverlay = remember { mutableStateOf<DotScatterPlotOverlay?>(null) }
    val detailScatterOverlay = remember { mutableStateOf<DotScatterPlotOverlay?>(null) }
    val highlightOverlay = remember { mutableStateOf<DotScatterPlotOverlay?>(null) }
    // A State wrapping one mutable list, so the render effect and LifetimeRendererDisposable work
    // on the same list instance.
    val lifetimeOverlays: MutableState<MutableList<DotScatterPlotOverlay>> = remember { mutableStateOf(mutableListOf()) }
    // -1 means no lifetime task rendered yet; this and renderedBatchesCount live outside the
    // effect so their values survive each restart of it.
    val lastRenderedTaskId = remember { mutableStateOf(-1) }
    val renderedBatchesCount = remember { mutableStateOf(0) }
    val photoOverlays = remember { mutableListOf<DotScatterPlotOverlay>() }
    val cityDotMarkers = remember { mutableListOf<Marker>() }
    val cityLabelMarkers = remember { mutableListOf<Marker>() }
    // One-shot flags passed as holders to the locate and track-fit helpers, so a change a helper
    // makes survives the next effect run.
    val hasLocated = remember { mutableStateOf(false) }
    val isFirstTrackLoad = remember { mutableStateOf(true) }

    // 位置源
    val locationSource = remember { TencentLocationSource(context) }

    // ==================== 生命周期管理 ====================

    DisposableEffect(lifecycleOwner, mapView) {
        // The observer reads mapView.value when each event arrives; events that come before the
        // view exists are dropped by the null-safe calls.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> mapView.value?.onStart()
                // Resume and pause reach both the map view and the location source; start and stop
                // reach only the map view, and every other event, create and destroy included, is
                // ignored.
                Lifecycle.Event.ON_RESUME -> { mapView.value?.onResume(); locationSource.onResume() }
                Lifecycle.Event.ON_PAUSE -> { mapView.value?.onPause(); locationSource.onPause() }
                Lifecycle.Event.ON_STOP -> mapView.value?.onStop()
                else -> {}
            }
        }

        // A lifecycle already past CREATED replays the missed start and resume events to a new
        // observer, so the view gets them at once if mapView is already set at that moment.
        lifecycleOwner.lifecycle.addObserver(observer)

        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            // Dispose runs when this composable leaves composition or the lifecycle owner changes,
            // so the location source is also deactivated on an owner change.
            locationSource.deactivate()
        }
    }

    // ==================== AndroidView 初始化 ====================

    // ControlSlider builds the view and its map (saved camera, location source, viewport and
    // gesture listeners) and publishes both through the two states.
    AndroidView(
        factory = ControlSlider(
            locationSource, tencentMapState, onMapStyleLoaded, p.onViewportChanged,
            { map ->
                TencentMapGestureHandler(
                    Ref.LongRef(), Ref.ObjectRef(), onDrawPointAnimationTypeChanged, handler,
                    p.showRecorderMarkers, map, context, currentOnCameraIdle, currentStepData,
                    currentIsDetailMode, currentStepRecords, currentOnMapLongClick, currentDisplayMode,
                    currentShowStepData, currentOnMapClick, touchDownX, touchDownY, cameraPositionOnDown
                )
            },
            mapView
        ),
        modifier = Modifier.fillMaxSize()
    )

    // ==================== 地图设置 ====================

    // 底图样式，地名与 3D 建筑
    LaunchedEffect(settings, tencentMapState.value) {
        // The map is a key, so the style is applied once the map is published even if settings
        // never change; earlier runs see a state still holding null.
        applyMapStyle(settings, tencentMapState)
        applyMapStyleConfig(settings, tencentMapState)
    }

    // 放大
    LaunchedEffect(zoomInTrigger) {
        // Triggers start at 0 and 0 means no request, so the first composition does not zoom. Only
        // the trigger is a key, so a press that comes while the map is null is lost, not retried.
        if (zoomInTrigger == 0) return@LaunchedEffect
        tencentMapState.value?.animateCamera(CameraUpdateFactory.zoomIn())
    }

    // 缩小
    LaunchedEffect(zoomOutTrigger) {
        // Same rule as zoom in: 0 is ignored, and a press with no map does nothing.
        if (zoomOutTrigger == 0) return@LaunchedEffect
        tencentMapState.value?.animateCamera(CameraUpdateFactory.zoomOut())
    }

    // 恢复正北朝向
    LaunchedEffect(resetBearingTrigger) {
        if (resetBearingTrigger == 0) return@LaunchedEffect
        // Besides the 0 guard, a null map ends the run with no retry.
        val map = tencentMapState.value ?: return@LaunchedEffect
        // Target and zoom are kept and both angle arguments become 0f, so the view is levelled as
        // well as turned back to north.
        val position = map.cameraPosition
        map.animateCamera(
            CameraUpdateFactory.newCameraPosition(CameraPosition(position.target, position.zoom, 0f, 0f))
        )
    }

    // 手势控制
    LaunchedEffect(displayMode, gesturesEnabled, tencentMapState.value) {
        // displayMode is a key only so the flag is reapplied when the mode changes; the body reads
        // gesturesEnabled alone.
        tencentMapState.value?.uiSettings?.setAllGesturesEnabled(gesturesEnabled)
    }

    // ==================== 轨迹绘制 ====================

    // 当前筛选的轨迹（线或点、起终点与公里标记）
    LaunchedEffect(
        tencentMapState.value, p.selectedFilter, p.multiDayTrackDrawVersion, p.multiDayTrackSegments,
        p.trackSegments, p.trackPoints, p.trackStyle, p.spotOpacity, p.showLineOrPoints,
        p.showRecorderMarkers, isDetailMode, p.backgroundTrackSegments
    ) {
        // Restarts when any listed input or the map changes. Inputs read here but not keyed, such
        // as showStartEnd, the start and end labels and mainScatterOverlay, take their current
        // values only when some key changes.
        tencentMapFilterEffect(
            p.selectedFilter, p.multiDayTrackDrawVersion, p.multiDayTrackSegments, p.trackSegments,
            p.trackStyle, p.spotOpacity, p.showLineOrPoints, p.showRecorderMarkers, trackPolylines,
            trackMarkers, showStartEnd, p.trackPoints, startLabel, showEndLabel, endLabel, p.onViewportChanged,
            tencentMapState, isDetailMode, p.backgroundTrackSegments, mainScatterOverlay, mapView
        )
    }

    // 详情面板轨迹
    LaunchedEffect(tencentMapState.value, isDetailMode, p.detailPanelTrackPoints, p.trackStyle) {
        // drawPointAnimationType, the panel height and showTodayHomeCard are read but are not
        // keys, so changing only them does not rerun this; the left padding goes in as State and
        // is read live.
        updateDetailPanelRoute(
            isDetailMode, detailPolylines, p.detailPanelTrackPoints, p.trackStyle,
            drawPointAnimationType, context, p.detailPanelHeight, p.showTodayHomeCard,
            tencentMapState, detailScatterOverlay, highlightOverlay, currentDetailPanelLeftPadding
        )
    }

    // 聚焦位置（选中的点）
    LaunchedEffect(tencentMapState.value, focusRequest) {
        // A null onFocusHandled becomes a no-op lambda, so the helper always receives a callable.
        updateSelectedMarkerCamera(
            focusRequest, tencentMapState, focusMarker, p.skipCameraMoveForSelectedPoint, context,
            p.showMapStepDataInfoView, isDetailMode, p.detailPanelHeight, p.showTodayHomeCard,
            onFocusHandled ?: {}, currentDetailPanelLeftPadding
        )
    }

    // 高亮点（编辑模式选中与预删除的点）
    LaunchedEffect(tencentMapState.value, p.preDeleteDataPoints, p.selectedDataPointList, isDetailMode) {
        // highlightOverlay is the same holder given to updateDetailPanelRoute above, so the two
        // effects share one overlay slot.
        updateEditModeScatter(
            p.preDeleteDataPoints, isDetailMode, p.selectedDataPointList, drawPointAnimationType,
            context, p.detailPanelHeight, p.showTodayHomeCard, tencentMapState, highlightOverlay,
            currentDetailPanelLeftPadding
        )
    }

    // 记录面板：停留点与移动轨迹，聚焦的停留点
    LaunchedEffect(tencentMapState.value, p.showRecorderMarkers, p.recorderTracks, p.recorderStays, p.highlightedMoveTrackId) {
        // Stay markers and track polylines sit in remembered lists, so each run can reach what the
        // previous run added.
        recorderOverlayEffect(
            recorderStayMarkers, recorderTrackPolylines, p.showRecorderMarkers, p.recorderTracks,
            p.recorderStays, tencentMapState, p.highlightedMoveTrackId, p.trackStyle
        )
    }
    // Keyed only on focusStayTrigger: new coordinates or a recorder flag alone do not refocus, and
    // the values used come from the composition that changed the trigger.
    LaunchedEffect(p.focusStayTrigger) {
        focusStayEffect(
            p.focusStayTrigger, p.showRecorderMarkers, p.focusStayLng, p.focusStayLat,
            p.mapViewPaddingBottom, tencentMapState, focusStayCircle, focusMarker, currentDetailPanelLeftPadding
        )
    }

    // ==================== 定位 ====================

    LaunchedEffect(currentLocation, tencentMapState.value) {
        // The location source gets every fix; only the first one moves the camera here (GCJ-02).
        // Later fixes move it only through the follow logic below.
        updateInitialLocation(currentLocation, locationSource, hasLocated, tencentMapState)
    }

    LaunchedEffect(showLocationMarker, tencentMapState.value) {
        // The flag handed on is the negation of showLocationMarker, so it is true exactly when the
        // location marker is hidden.
        updateMyLocationEnabled(!showLocationMarker, tencentMapState)
    }

    LaunchedEffect(tencentMapState.value, drawPointAnimationType, currentLocation, p.isHeadUpMode) {
        // isDetailMode, showMapStepDataInfoView, selectedFilter and preserveZoomOnFollow are read
        // but not keys; only a new fix, animation type, head-up mode or the map's arrival restarts
        // it.
        cameraFollowEffect(
            isDetailMode, p.showMapStepDataInfoView, drawPointAnimationType, p.selectedFilter, currentLocation,
            tencentMapState, p.preserveZoomOnFollow, p.isHeadUpMode, currentDetailPanelLeftPadding
        )
    }

    // 首次加载轨迹时缩放到轨迹范围
    LaunchedEffect(tencentMapState.value, drawPointAnimationType, p.selectedFilter, p.trackPoints, p.multiDayTrackSegments) {
        // isFirstTrackLoad is passed as a holder, so a first-load state set by the helper survives
        // restarts caused by new track points.
        trackFitEffect(
            drawPointAnimationType, p.selectedFilter, p.multiDayTrackSegments, p.trackPoints, p.trackSegments,
            p.showTodayHomeCard, p.mapViewPaddingBottom, tencentMapState, isFirstTrackLoad,
            currentDetailPanelLeftPadding
        )
    }

    // 全部足迹（筛选 0）
    val lifetimeBatches = remember(p.backgroundTrackSegments, p.lifetimePoints) {
        // Lifetime points, when present, become one extra batch after the background segments: 3
        // segments plus a non-empty point list give 4 batches, an empty list leaves the 3 segments
        // as they are. Remembered on both inputs, so the list identity changes only when they do
        // and the effect below is not restarted by recomposition alone.
        if (p.lifetimePoints.isEmpty()) p.backgroundTrackSegments else p.backgroundTrackSegments + listOf(p.lifetimePoints)
    }
    LaunchedEffect(tencentMapState.value, p.selectedFilter, isDetailMode, p.lifetimeTaskId, lifetimeBatches, p.trackStyle, p.spotOpacity) {
        // The colour is built at full opacity from the track style colour, with spot opacity
        // passed separately; the last-task and batch-count holders keep their values across
        // restarts.
        renderLifetimeOverlays(
            tencentMapState.value, p.selectedFilter, isDetailMode, p.lifetimeTaskId, p.lifetimeTaskId,
            lifetimeBatches, argbColor(1.0, p.trackStyle.color), p.spotOpacity,
            lastRenderedTaskId, lifetimeOverlays, renderedBatchesCount
        )
    }
    // Called during composition with the State holder, not a snapshot of the list, so it sees
    // overlays added by later effect runs.
    LifetimeRendererDisposable(lifetimeOverlays)
    // 照片点
    LaunchedEffect(tencentMapState.value, p.photoStyle, p.photoPoints) {
        // Photo points go in as a single batch, or as no batches at all when the point list is
        // empty.
        updatePhotoOverlays(
            tencentMapState.value, photoOverlays, p.photoStyle.showPhotos,
            if (p.photoPoints.isEmpty()) emptyList() else listOf(p.photoPoints), p.photoStyle.color
        )
    }
    // The block must return a DisposableEffectResult, which PhotoOverlayDisposable supplies; with
    // the Unit key it runs once and disposes only when this composable leaves composition.
    DisposableEffect(Unit) { PhotoOverlayDisposable(photoOverlays) }

    // 城市标注
    LaunchedEffect(
        isShareMode, cityNames, cityPoints, trackPoints, cityLabelScale, tencentMapState.value,
        mapThemeId, cityLabelPrefix, cityLabelSuffix
    ) {
        // Every run first removes all city markers from the map and empties both lists, so
        // restarts never stack markers, and leaving share mode or lacking a map leaves none.
        cityLabelMarkers.forEach { it.remove() }
        cityLabelMarkers.clear()
        cityDotMarkers.forEach { it.remove() }
        cityDotMarkers.clear()
        if (!isShareMode) return@LaunchedEffect
        val map = tencentMapState.value ?: return@LaunchedEffect
        // Each point gets a centred red dot; a label follows only when cityNames has an entry at
        // the same index, so 5 points with 3 names give the last two points dots only, and names
        // past the last point are ignored.
        cityPoints?.forEachIndexed { index, point ->
            cityDotMarkers.add(
                map.addMarker(
                    MarkerOptions(point)
                        .icon(BitmapDescriptorFactory.fromBitmap(createCircleIcon(Color.RED)))
                        .anchor(0.5f, 0.5f)
                )
            )
            val name = cityNames?.getOrNull(index) ?: return@forEachIndexed
            // A null prefix or suffix adds nothing to the text; unlike the dot, the label marker
            // sets no anchor.
            cityLabelMarkers.add(
                map.addMarker(
                    MarkerOptions(point).icon(
                        BitmapDescriptorFactory.fromBitmap(createLabelIcon(Color.RED, cityLabelPrefix.orEmpty() + name + cityLabelSuffix.orEmpty()))
                    )
                )
            )
        }
    }

    // ==================== 分享模式 ====================

    val shareCenterMarker = remember { mutableStateOf<Marker?>(null) }
    // Camera from before share mode was entered; null means nothing is saved.
    val savedCameraPosition = remember { mutableStateOf<CameraPosition?>(null) }

    // The map is not a key, so a trigger fired while the map is null is skipped and not retried.
    // The previous centre marker is removed on every run, before either branch.
    LaunchedEffect(shareCameraTrigger, isShareMode) {
        val map = tencentMapState.value ?: return@LaunchedEffect
        shareCenterMarker.value?.remove()
        shareCenterMarker.value = null
        if (!isShareMode) {
            // 退出分享模式时恢复进入前的视角
            savedCameraPosition.value?.let { map.moveCamera(CameraUpdateFactory.newCameraPosition(it)) }
            // Cleared after restoring, so the next entry into share mode saves a fresh position.
            savedCameraPosition.value = null
            return@LaunchedEffect
        }
        // Saved only when empty, so repeated triggers while sharing keep the first pre-share view:
        // enter, retrigger twice, exit, and the camera returns to where it was before entering,
        // not to the last share centre.
        if (savedCameraPosition.value == null) {
            savedCameraPosition.value = map.cameraPosition
        }
        val center = LatLng(shareCenterLatitude, shareCenterLongitude)
        // moveCamera jumps with no animation, unlike the zoom and bearing effects, so the share
        // view is in place at once.
        map.moveCamera(CameraUpdateFactory.newLatLng(center))
        // Uses currentMarkerColor, the markerColor of the latest composition at run time.
        shareCenterMarker.value = map.addMarker(
            MarkerOptions(center)
                .icon(BitmapDescriptorFactory.fromBitmap(createCircleIcon(currentMarkerColor)))
                .anchor(0.5f, 0.5f)
        )
    }

    // 移动到指定坐标（WGS-84，如搜索结果）
    LaunchedEffect(moveToTrigger) {
        // Runs only on a trigger change; the map is not a key, so a move asked for before the map
        // exists is not repeated later.
        moveCameraToSearchTarget(moveToTrigger, moveToLatitude, moveToLongitude, tencentMapState)
    }

    // 地图截图
    LaunchedEffect(snapshotTrigger) {
        // When onSnapshotReady is null, the wrapper drops the bitmap.
        takeMapSnapshot(snapshotTrigger, tencentMapState) { bitmap -> onSnapshotReady?.invoke(bitmap) }
    }

    // ==================== 释放 ====================

    DisposableEffect(Unit) {
        // Keyed on Unit, so it runs once; lists and holders are passed as objects, so the disposer
        // acts on whatever they contain at disposal time.
        TencentMapDisposer(
            trackPolylines, trackMarkers, circles, recorderStayMarkers, recorderTrackPolylines,
            detailScatterOverlay, highlightOverlay, mapView
        )
    }
}

/**
 * Great-circle distance by the haversine formula on a sphere of radius R, with inputs in degrees
 * and the result in R's unit. Example: (0, 0) to (1, 0) gives dLat 0.017453 rad, a ≈ 7.615e-5, c ≈
 * 0.017453, so about 111,195.
 */
fun haversineDistance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
    val R = 6371000.0
    val dLat = Math.toRadians(lat2 - lat1)
    val dLon = Math.toRadians(lon2 - lon1)
    val a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
            Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
            Math.sin(dLon / 2) * Math.sin(dLon / 2)
    // atan2 of sqrt(a) and sqrt(1 - a) gives the central angle, reaching π when a is 1, for
    // opposite points.
    val c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))
    return R * c
}

fun createCircleIcon(color: Int): Bitmap {
    // Side is 20 dp converted with the system display density, not the context's; at density 3
    // that is 60 px.
    val size = (20 * Resources.getSystem().displayMetrics.density).toInt()
    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val paint = Paint().apply {
        this.color = color
        isAntiAlias = true
    }
    // The filled disc spans the whole bitmap.
    canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint)
    paint.style = Paint.Style.STROKE
    paint.color = Color.WHITE
    paint.strokeWidth = 2f * Resources.getSystem().displayMetrics.density
    // A stroke is centred on its path, so the ring radius shrinks by half the stroke width to stay
    // inside the bitmap: at density 3 the stroke is 6 px and the ring sits at radius 27 of 30.
    canvas.drawCircle(size / 2f, size / 2f, size / 2f - paint.strokeWidth / 2, paint)
    return bitmap
}

/**
 * Stacks a bordered dot over a dark rounded text pill, in the order padding, circle, padding, text
 * box, padding.
 */
fun createLabelIcon(color: Int, name: String): Bitmap {
    val density = Resources.getSystem().displayMetrics.density
    val circleSize = (18 * density).toInt()
    val paint = Paint().apply {
        isAntiAlias = true
        textSize = 12 * density
        typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
    }
    val textWidth = paint.measureText(name)
    val fontMetrics = paint.fontMetrics
    val textHeight = fontMetrics.bottom - fontMetrics.top
    val paddingF = 4 * density
    val padding = paddingF.toInt()
    // Width is the wider of circle and text plus padding on both sides; height stacks three
    // paddings, the text height and the circle. At density 2, padding is 8 and circle 36, so width
    // is 16 + max(36, text width) and height 60 + text height.
    val width = padding * 2 + max(circleSize, textWidth.toInt())
    val height = padding * 3 + (textHeight.toInt() + circleSize)
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    paint.color = color
    paint.style = Paint.Style.FILL
    val cx = width / 2f
    // The circle's centre sits one padding below the top edge: 26 px at density 2.
    val cy = circleSize / 2f + padding
    canvas.drawCircle(cx, cy, circleSize / 2f, paint)
    paint.color = Color.WHITE
    paint.style = Paint.Style.STROKE
    paint.strokeWidth = 2f * density
    canvas.drawCircle(cx, cy, circleSize / 2f - paint.strokeWidth / 2f, paint)
    paint.style = Paint.Style.FILL
    paint.color = Color.parseColor("#80000000")
    val textX = (width - textWidth) / 2f
    // fontMetrics.top is negative, so subtracting it lowers the baseline until the glyph top lands
    // at circle plus two paddings, 52 px at density 2.
    val textY = circleSize + padding * 2f - fontMetrics.top
    // The pill spans from 1.5 paddings below the circle to 2.5 paddings below it plus text height,
    // and extends one float padding past the text on each side. Text wider than the circle puts
    // textX near one padding, so the pill starts about at the left edge.
    canvas.drawRoundRect(
        RectF(
            textX - paddingF, circleSize + padding * 1.5f,
            (width + textWidth) / 2f + paddingF, circleSize + padding * 2.5f + textHeight
        ),
        paddingF, paddingF, paint
    )
    // The text is drawn last so it sits over the semi-transparent pill.
    paint.color = Color.WHITE
    paint.style = Paint.Style.FILL
    canvas.drawText(name, textX, textY, paint)
    return bitmap
}
