/*
 * Hosts a Mapbox MapView inside Compose. The AndroidView factory runs once: it creates the map,
 * nine annotation managers and the move, scale and click listeners. Their handles live in
 * remembered MutableState holders, which the effects further down read. Each keyed LaunchedEffect
 * hands these holders to a helper in map.mapbox and runs again when its keys change. Keying on
 * mapView.value or mapboxMap.value makes an effect run again once the factory has filled the
 * holder. styleLoadVersion is passed to loadMapStyle and keys the setup, projection and track
 * effects, so they run again whenever it changes.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.belsaren.android.footprint.map.mapbox.AnnotationManagersDisposer
import com.belsaren.android.footprint.map.mapbox.HeadingLocationTracker
import com.belsaren.android.footprint.map.mapbox.LocationObserverDisposer
import com.belsaren.android.footprint.map.mapbox.MapboxMapContentRenderingResult
import com.belsaren.android.footprint.map.mapbox.MapboxRenderers
import com.belsaren.android.footprint.map.mapbox.MoveAnimationListener
import com.belsaren.android.footprint.map.mapbox.ScaleAnimationListener
import com.belsaren.android.footprint.map.mapbox.TerrainController
import com.belsaren.android.footprint.map.mapbox.applyCameraPitch
import com.belsaren.android.footprint.map.mapbox.applyMapStyleSetup
import com.belsaren.android.footprint.map.mapbox.applyProjectionTypeWhenReady
import com.belsaren.android.footprint.map.mapbox.attachLocationPuck
import com.belsaren.android.footprint.map.mapbox.detailPanelUpdate
import com.belsaren.android.footprint.map.mapbox.focusStayUpdate
import com.belsaren.android.footprint.map.mapbox.loadMapStyle
import com.belsaren.android.footprint.map.mapbox.mapTapCoroutine
import com.belsaren.android.footprint.map.mapbox.editModePointsUpdate
import com.belsaren.android.footprint.map.mapbox.locationComponentUpdate
import com.belsaren.android.footprint.map.mapbox.trackCameraUpdate
import com.belsaren.android.footprint.map.mapbox.recorderStayMarkersUpdate
import com.belsaren.android.footprint.map.mapbox.resetCameraBearing
import com.belsaren.android.footprint.map.mapbox.searchTargetUpdate
import com.belsaren.android.footprint.map.mapbox.selectedPointUpdate
import com.belsaren.android.footprint.map.mapbox.snapshotMap
import com.belsaren.android.footprint.map.mapbox.zoomInEffect
import com.belsaren.android.footprint.map.mapbox.zoomOutEffect
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.plugin.annotation.annotations
import com.mapbox.maps.plugin.annotation.generated.CircleAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.createCircleAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.createPointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.createPolylineAnnotationManager
import com.mapbox.maps.plugin.gestures.OnMoveListener
import com.mapbox.maps.plugin.gestures.OnScaleListener
import com.mapbox.maps.plugin.gestures.addOnMapClickListener
import com.mapbox.maps.plugin.gestures.addOnMoveListener
import com.mapbox.maps.plugin.gestures.addOnScaleListener
import com.mapbox.maps.plugin.gestures.gestures
import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.android.gestures.StandardScaleGestureDetector
import geo.GeoBounds
import geo.TrackPoint
import kotlinx.coroutines.launch

/**
 * Mapbox 地图引擎（国际，WGS-84）：建图、手势（移动/缩放切到自由模式，点击查找附近的点），
 * 并以 map/mapbox 中的各个效果绘制轨迹、全部足迹、照片点、记录面板标记与相机动作。
 */
@Composable
fun MapboxMapContent(params: MapEngineParams, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val coroutineScope = rememberCoroutineScope()
    // Screen height in dp, converted to Double, for the detail panel and edit-mode helpers.
    val screenHeight = LocalConfiguration.current.screenHeightDp.toDouble()
    // Null until the factory runs. Effects and disposers read these holders rather than a captured
    // view.
    val mapView = remember { mutableStateOf<MapView?>(null) }
    val mapboxMap = remember { mutableStateOf<MapboxMap?>(null) }
    val isStyleLoaded = remember { mutableStateOf(false) }
    val styleLoadVersion = remember { mutableStateOf(0) }
    val terrainController = remember { TerrainController() }
    val locationSource = remember { HeadingLocationTracker(context) }
    val hasInitialLocationSet = remember { mutableStateOf(false) }
    // rememberUpdatedState lets long-lived helpers read the current left padding without the
    // effects that use it having to restart.
    val currentDetailPanelLeftPadding = rememberUpdatedState(params.detailPanelLeftPadding)

    // The managers are kept in State holders so that helpers and disposers can take the holder and
    // read whatever manager it holds at the moment they run.
    val polylineManager = remember { mutableStateOf<PolylineAnnotationManager?>(null) }
    val circleManager = remember { mutableStateOf<CircleAnnotationManager?>(null) }
    val pointManager = remember { mutableStateOf<PointAnnotationManager?>(null) }
    val detailPolylineManager = remember { mutableStateOf<PolylineAnnotationManager?>(null) }
    val detailCircleManager = remember { mutableStateOf<CircleAnnotationManager?>(null) }
    val selectedCircleManager = remember { mutableStateOf<CircleAnnotationManager?>(null) }
    val editModeCircleManager = remember { mutableStateOf<CircleAnnotationManager?>(null) }
    val recorderStayPointManager = remember { mutableStateOf<PointAnnotationManager?>(null) }
    val focusStayCircleManager = remember { mutableStateOf<CircleAnnotationManager?>(null) }

    // The factory and its listeners are created only once. They read these holders through .value,
    // so a click or gesture always calls the latest callback and time, never the values from the
    // first composition.
    val currentOnSingleStepDataPointClick = rememberUpdatedState(params.onSingleStepDataPointClick)
    val currentOnEmptyAreaClick = rememberUpdatedState(params.onEmptyAreaClick)
    val currentSelectedTime = rememberUpdatedState(params.selectedTime)
    val currentOnDrawPointAnimationTypeChanged = rememberUpdatedState(params.onDrawPointAnimationTypeChanged)
    val currentOnViewportChanged = rememberUpdatedState(params.onViewportChanged)

    AndroidView(
        factory = { ctx ->
            MapView(ctx).also { view ->
                mapView.value = view
                val map = view.mapboxMap
                mapboxMap.value = map
                val annotations = view.annotations
                polylineManager.value = annotations.createPolylineAnnotationManager()
                circleManager.value = annotations.createCircleAnnotationManager()
                pointManager.value = annotations.createPointAnnotationManager()
                detailPolylineManager.value = annotations.createPolylineAnnotationManager()
                detailCircleManager.value = annotations.createCircleAnnotationManager()
                selectedCircleManager.value = annotations.createCircleAnnotationManager()
                editModeCircleManager.value = annotations.createCircleAnnotationManager()
                recorderStayPointManager.value = annotations.createPointAnnotationManager()
                focusStayCircleManager.value = annotations.createCircleAnnotationManager()

                // 拖动或缩放地图时切到自由模式
                val moveListener = MoveAnimationListener { currentOnDrawPointAnimationTypeChanged.value(it) }
                // Both gesture adapters forward the animation type they produce to the current
                // callback.
                val scaleListener = ScaleAnimationListener { currentOnDrawPointAnimationTypeChanged.value(it) }
                view.gestures.addOnMoveListener(object : OnMoveListener {
                    override fun onMoveBegin(detector: MoveGestureDetector) = moveListener.onMoveBegin(detector)
                    // The Boolean from the adapter is passed straight back to the gesture plugin.
                    override fun onMove(detector: MoveGestureDetector): Boolean = moveListener.onMove(detector)
                    override fun onMoveEnd(detector: MoveGestureDetector) {
                        moveListener.onMoveEnd(detector)
                        // The viewport is reported only when a gesture ends, not on every move
                        // frame.
                        reportViewport(view, map, currentOnViewportChanged.value)
                    }
                })
                view.gestures.addOnScaleListener(object : OnScaleListener {
                    override fun onScale(detector: StandardScaleGestureDetector) = scaleListener.onScale(detector)
                    override fun onScaleBegin(detector: StandardScaleGestureDetector) = scaleListener.onScaleBegin(detector)
                    override fun onScaleEnd(detector: StandardScaleGestureDetector) {
                        scaleListener.onScaleEnd(detector)
                        reportViewport(view, map, currentOnViewportChanged.value)
                    }
                })
                // 点击：在点击容差内查找当天最近的点
                view.gestures.addOnMapClickListener { point ->
                    val screen = map.pixelForCoordinate(point)
                    // The tap tolerance is found by moving 30 px right and down from the tapped
                    // pixel and converting that pixel back to a coordinate. The lat and lng
                    // differences become the search window. Example: a tap at 40.0000, 116.0000
                    // whose edge maps to 39.9990, 116.0012 gives tolerances of 0.0010 and 0.0012;
                    // abs removes the sign, since moving down lowers the latitude.
                    val edge = map.coordinateForPixel(com.mapbox.maps.ScreenCoordinate(screen.x + 30.0, screen.y + 30.0))
                    // The lookup runs in the remembered scope, so it is cancelled when this
                    // composable leaves. The click callbacks go in as State holders, so the helper
                    // calls whichever callbacks are current when it finishes.
                    coroutineScope.launch {
                        mapTapCoroutine(
                            context, point.latitude(), point.longitude(),
                            kotlin.math.abs(edge.latitude() - point.latitude()),
                            kotlin.math.abs(edge.longitude() - point.longitude()),
                            currentSelectedTime.value, currentOnSingleStepDataPointClick, currentOnEmptyAreaClick
                        )
                    }
                    // Returning true marks the click as handled by this listener.
                    true
                }
            }
        },
        modifier = modifier
    )

    // Only ON_START and ON_STOP are forwarded to the MapView. Keying on lifecycleOwner registers
    // the observer again if the owner changes.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> mapView.value?.onStart()
                Lifecycle.Event.ON_STOP -> mapView.value?.onStop()
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // DisposableEffect has to end in a DisposableEffectResult. This object is that result and
        // is given the owner, the observer and the location tracker.
        LocationObserverDisposer(lifecycleOwner, observer, locationSource)
    }
    DisposableEffect(Unit) {
        // Eight of the nine managers are passed here; the focus-stay manager is cleared by the
        // next effect.
        AnnotationManagersDisposer(
            polylineManager, circleManager, pointManager, detailPolylineManager, detailCircleManager,
            selectedCircleManager, editModeCircleManager, recorderStayPointManager
        )
    }
    DisposableEffect(Unit) {
        // Removes all focus-stay annotations when this composable leaves composition.
        onDispose { focusStayCircleManager.value?.deleteAll() }
    }

    // 样式、投影与地形
    LaunchedEffect(params.mapStyleConfig, mapboxMap.value) {
        // This effect is keyed on mapboxMap.value, so it first does real work once the factory has
        // set the map, and runs again whenever the style config changes.
        loadMapStyle(
            params.mapStyleConfig, mapboxMap, isStyleLoaded, terrainController, params.mapboxProjectionType,
            params.onMapStyleLoaded, styleLoadVersion
        )
    }
    LaunchedEffect(params.mapStyleConfig, styleLoadVersion.value) {
        // Runs again after each style load version as well as on config changes.
        applyMapStyleSetup(params.mapStyleConfig, mapboxMap)
    }
    LaunchedEffect(params.mapboxProjectionType, styleLoadVersion.value) {
        applyProjectionTypeWhenReady(mapboxMap, params.mapboxProjectionType)
    }
    LaunchedEffect(params.showRecorderMarkers, params.showTodayHomeCard) {
        applyCameraPitch(params.showRecorderMarkers, params.showTodayHomeCard, mapboxMap)
    }
    // 定位：蓝点与首次定位
    LaunchedEffect(params.currentLocation, mapView.value) {
        // This effect is keyed on mapView.value as well, so it runs again once the view exists.
        // hasInitialLocationSet is shared across runs so setInitialLocation can tell whether a
        // first location has already been handled.
        locationComponentUpdate(params.currentLocation, mapView, locationSource)
        com.belsaren.android.footprint.map.mapbox.setInitialLocation(
            params.currentLocation, locationSource, hasInitialLocationSet, mapboxMap
        )
    }
    LaunchedEffect(params.isImmersiveMode, mapView.value) {
        attachLocationPuck(mapView, locationSource, params.isImmersiveMode)
    }
    // 当前筛选的轨迹与记录面板的移动轨迹
    LaunchedEffect(
        styleLoadVersion.value, params.selectedFilter, params.trackSegments, params.trackPoints,
        params.multiDayTrackSegments, params.trackStyle, params.spotOpacity, params.showLineOrPoints,
        params.showDetailPanel, params.backgroundTrackSegments, params.showRecorderMarkers,
        params.recorderTracks, params.recorderStays, params.highlightedMoveTrackId
    ) {
        // Any change in the long key list above rebuilds every line for the main polyline manager
        // from the current params.
        val result = MapboxMapContentRenderingResult(
            params.showRecorderMarkers, params.recorderStays, params.trackStyle, params.spotOpacity,
            params.showDetailPanel, params.selectedFilter, params.trackSegments, params.trackPoints,
            params.multiDayTrackSegments, params.showLineOrPoints, params.backgroundTrackSegments,
            params.recorderTracks, params.highlightedMoveTrackId
        ).render()
        // Stops without drawing while the main polyline manager is still null.
        val manager = polylineManager.value ?: return@LaunchedEffect
        // Clearing first means each run replaces the earlier lines instead of adding to them.
        manager.deleteAll()
        // The third part of the result is ignored here, and the second part is itself a pair of
        // all lines and highlighted lines.
        val (lines, trackLines, _) = result
        val (allTrackLines, highlightedLines) = trackLines
        // Each option already carries its points, width, colour and opacity.
        manager.create(lines + allTrackLines + highlightedLines)
    }
    // 相机：跟随/缩放模式、适配轨迹、停留点标记
    LaunchedEffect(mapboxMap.value, params.currentLocation, params.drawPointAnimationType, params.selectedFilter, params.trackPoints) {
        // Only the keys above restart the camera logic. The other arguments, such as
        // showDetailPanel or showTodayHomeCard, are read when it runs, but a change in them alone
        // does not run it again.
        trackCameraUpdate(
            params.showDetailPanel, params.showMapStepDataInfoView, params.drawPointAnimationType,
            params.selectedFilter, params.currentLocation, params.trackPoints, params.showTodayHomeCard,
            params.mapViewPaddingBottom, params.multiDayTrackSegments, mapboxMap, params.mapboxProjectionType,
            currentDetailPanelLeftPadding, params.preserveZoomOnFollow, params.isHeadUpMode
        )
    }
    LaunchedEffect(params.showRecorderMarkers, params.recorderStays, isStyleLoaded.value) {
        // isStyleLoaded is a key and is also passed as a holder, so the markers are tried again
        // once the style finishes loading.
        recorderStayMarkersUpdate(
            params.showRecorderMarkers, params.recorderStays, params.trackPoints, params.mapViewPaddingBottom,
            recorderStayPointManager, mapView, isStyleLoaded, currentDetailPanelLeftPadding
        )
    }
    // 全部足迹与照片点
    val lifetimeBatches = remember(params.backgroundTrackSegments, params.lifetimePoints) {
        // Lifetime points become one extra batch after the background segments, and only when
        // there are any. Example: 3 segments and a non-empty point list give 4 batches; an empty
        // list leaves 3. remember rebuilds the list only when either input changes.
        if (params.lifetimePoints.isEmpty()) params.backgroundTrackSegments
        else params.backgroundTrackSegments + listOf(params.lifetimePoints)
    }
    // This is called from the composable body, not from an effect, and receives
    // lifetimeBatches.size as its batch count (4 in the example above). lifetimeTaskId is passed
    // twice.
    MapboxRenderers.renderLifetime(
        mapboxMap.value, mapView.value, lifetimeBatches, 3, params.lifetimeTaskId, params.lifetimeTaskId,
        lifetimeBatches.size, params.selectedFilter, params.showDetailPanel, params.trackStyle,
        params.spotOpacity, params.onViewportChanged
    )
    // Photo points are passed as a single batch, or as no batch when the list is empty. Reading
    // isStyleLoaded.value here ties this call to style-load changes.
    MapboxRenderers.renderPhotos(
        mapboxMap.value, if (params.photoPoints.isEmpty()) emptyList() else listOf(params.photoPoints),
        params.photoStyle, isStyleLoaded.value
    )
    // 明细面板、预删除点与选中的点
    LaunchedEffect(params.showDetailPanel, params.detailPanelTrackPoints, params.trackStyle) {
        // This also receives the main polylineManager holder, not only the two detail managers.
        detailPanelUpdate(
            params.showDetailPanel, params.detailPanelTrackPoints, params.trackStyle,
            params.drawPointAnimationType, params.detailPanelHeight, screenHeight, params.showTodayHomeCard,
            detailPolylineManager, detailCircleManager, mapboxMap, polylineManager, currentDetailPanelLeftPadding
        )
    }
    LaunchedEffect(params.preDeleteDataPoints, params.selectedDataPointList, params.showDetailPanel) {
        // Runs again when the pre-delete points, the selected list or the panel visibility change.
        // Animation type, panel height and home-card flag are read as they are at that moment.
        editModePointsUpdate(
            params.preDeleteDataPoints, params.showDetailPanel, params.selectedDataPointList,
            params.drawPointAnimationType, params.detailPanelHeight, screenHeight, params.showTodayHomeCard,
            editModeCircleManager, mapboxMap, currentDetailPanelLeftPadding
        )
    }
    LaunchedEffect(params.selectedDataPoint) {
        // Keyed only on selectedDataPoint. The skip-camera flag and its handled callback are
        // passed through so the helper can consult them for that selection.
        selectedPointUpdate(
            params.selectedDataPoint, selectedCircleManager, mapboxMap, params.skipCameraMoveForSelectedPoint,
            context, params.showMapStepDataInfoView, params.showDetailPanel, params.detailPanelHeight,
            params.showTodayHomeCard, params.onSkipCameraMoveHandled, currentDetailPanelLeftPadding
        )
    }
    LaunchedEffect(params.focusStayTrigger) {
        // Unlike the other helpers, this one gets the manager itself, which may be null, rather
        // than its holder.
        focusStayUpdate(
            focusStayCircleManager.value, params.focusStayTrigger, params.showRecorderMarkers,
            params.focusStayLng, params.focusStayLat, params.mapViewPaddingBottom, mapboxMap,
            currentDetailPanelLeftPadding
        )
    }
    // 相机触发器
    LaunchedEffect(params.zoomInTrigger) { zoomInEffect(params.zoomInTrigger, mapboxMap) }
    // Each trigger effect also runs once on first composition with the initial trigger value, and
    // the helper is given that value. A new action needs a changed trigger, because an equal value
    // does not restart the effect.
    LaunchedEffect(params.zoomOutTrigger) { zoomOutEffect(params.zoomOutTrigger, mapboxMap) }
    LaunchedEffect(params.resetCameraTrigger) { resetCameraBearing(params.resetCameraTrigger, mapboxMap) }
    LaunchedEffect(params.searchTargetTrigger) {
        searchTargetUpdate(params.searchTargetTrigger, params.searchTargetLat, params.searchTargetLng, mapboxMap)
    }
    LaunchedEffect(params.snapshotTrigger) {
        // Skips the snapshot while the view has not been created.
        val view = mapView.value ?: return@LaunchedEffect
        // The view is wrapped in a fresh State holder on every run rather than passing the shared
        // mapView holder.
        snapshotMap(params.snapshotTrigger, mutableStateOf(view), params.onSnapshotReady)
    }
}

/** 相机停下后把可见范围（WGS-84）、视图尺寸、缩放、方位与俯仰交给视口回调 */
private fun reportViewport(
    view: MapView,
    map: MapboxMap,
    onViewportChanged: (GeoBounds, Int, Int, Double, Double, Double) -> Unit
) {
    // A snapshot of the camera at the moment the gesture ends.
    val camera = map.cameraState
    // Rebuilding the camera options from center, zoom, bearing and pitch gives the coordinate
    // bounds of the visible region for that exact camera.
    val bounds = map.coordinateBoundsForCamera(
        com.mapbox.maps.CameraOptions.Builder().center(camera.center).zoom(camera.zoom)
            .bearing(camera.bearing).pitch(camera.pitch).build()
    )
    // Each TrackPoint is built longitude first, with southwest before northeast. Width and height
    // are the view's size in pixels.
    onViewportChanged(
        GeoBounds(
            TrackPoint(bounds.southwest.longitude(), bounds.southwest.latitude()),
            TrackPoint(bounds.northeast.longitude(), bounds.northeast.latitude())
        ),
        view.width, view.height, camera.zoom, camera.bearing, camera.pitch
    )
}
