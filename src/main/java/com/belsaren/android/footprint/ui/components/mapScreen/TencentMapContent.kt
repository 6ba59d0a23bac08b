package com.belsaren.android.footprint.ui.components.mapScreen

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.belsaren.android.footprint.map.tencent.ControlSlider
import com.belsaren.android.footprint.map.tencent.LifecycleObserverDisposer
import com.belsaren.android.footprint.map.tencent.PhotoOverlayDisposable
import com.belsaren.android.footprint.map.tencent.TencentLocationSource
import com.belsaren.android.footprint.map.tencent.TencentMapDisposer
import com.belsaren.android.footprint.map.tencent.TencentMapGestureHandler
import com.belsaren.android.footprint.map.tencent.applyMapStyle
import com.belsaren.android.footprint.map.tencent.argbColor
import com.belsaren.android.footprint.map.tencent.cameraFollowEffect
import com.belsaren.android.footprint.map.tencent.focusStayEffect
import com.belsaren.android.footprint.map.tencent.moveCameraToSearchTarget
import com.belsaren.android.footprint.map.tencent.recorderOverlayEffect
import com.belsaren.android.footprint.map.tencent.renderLifetimeOverlays
import com.belsaren.android.footprint.map.tencent.resetCameraRotation
import com.belsaren.android.footprint.map.tencent.takeMapSnapshot
import com.belsaren.android.footprint.map.tencent.tencentMapFilterEffect
import com.belsaren.android.footprint.map.tencent.trackFitEffect
import com.belsaren.android.footprint.map.tencent.updateDetailPanelRoute
import com.belsaren.android.footprint.map.tencent.updateEditModeScatter
import com.belsaren.android.footprint.map.tencent.updateInitialLocation
import com.belsaren.android.footprint.map.tencent.updateMyLocationEnabled
import com.belsaren.android.footprint.map.tencent.updatePhotoOverlays
import com.belsaren.android.footprint.map.tencent.updateSelectedMarkerCamera
import com.belsaren.android.footprint.map.tencent.zoomInMap
import com.belsaren.android.footprint.map.tencent.zoomOutMap
import com.belsaren.android.footprint.model.StepDataRealmModel
import com.tencent.map.sdk.utilities.visualization.scatterplot.DotScatterPlotOverlay
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.TextureMapView
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition
import com.tencent.tencentmap.mapsdk.maps.model.Circle
import com.tencent.tencentmap.mapsdk.maps.model.Marker
import com.tencent.tencentmap.mapsdk.maps.model.Polyline
import kotlin.jvm.internal.Ref

/**
 * 腾讯地图引擎（国内，GCJ-02）：建图（ControlSlider）、手势（TencentMapGestureHandler），
 * 并以 map/tencent 中的各个效果绘制轨迹、全部足迹、照片点、记录面板标记与相机动作。
 */
@Composable
fun TencentMapContent(params: MapEngineParams, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val tencentMap = remember { mutableStateOf<TencentMap?>(null) }
    val mapView = remember { mutableStateOf<TextureMapView?>(null) }
    val locationSource = remember { TencentLocationSource(context) }
    val hasInitialLocationSet = remember { mutableStateOf(false) }
    val isInitialFit = remember { mutableStateOf(true) }
    val currentDetailPanelLeftPadding = rememberUpdatedState(params.detailPanelLeftPadding)

    // 地图上的覆盖物（由各效果增删，离开时由 TencentMapDisposer 清理）
    val polylines = remember { mutableListOf<Polyline>() }
    val markers = remember { mutableListOf<Marker>() }
    val circles = remember { mutableListOf<Circle>() }
    val recorderStayMarkers = remember { mutableListOf<Marker>() }
    val recorderTrackPolylines = remember { mutableListOf<Polyline>() }
    val detailPolylines = remember { mutableListOf<Polyline>() }
    val mainScatterOverlay = remember { mutableStateOf<DotScatterPlotOverlay?>(null) }
    val detailScatterOverlay = remember { mutableStateOf<DotScatterPlotOverlay?>(null) }
    val editModeScatterOverlay = remember { mutableStateOf<DotScatterPlotOverlay?>(null) }
    val selectedMarker = remember { mutableStateOf<Marker?>(null) }
    val focusStayCircle = remember { mutableStateOf<Circle?>(null) }
    val focusStayMarker = remember { mutableStateOf<Marker?>(null) }
    val lifetimeOverlays: MutableState<MutableList<DotScatterPlotOverlay>> = remember { mutableStateOf(mutableListOf()) }
    val lastRenderedTaskId = remember { mutableStateOf(-1) }
    val renderedBatchesCount = remember { mutableStateOf(0) }
    val photoOverlays = remember { mutableListOf<DotScatterPlotOverlay>() }

    // 手势监听读取的最新值
    val currentOnEmptyAreaClick = rememberUpdatedState(params.onEmptyAreaClick)
    val currentSelectedDataPointInfo = rememberUpdatedState<StepDataRealmModel?>(null)
    val currentShowDetailPanel = rememberUpdatedState(params.showDetailPanel)
    val currentOriginalDayDataPoints = rememberUpdatedState(params.originalDayDataPoints)
    val currentOnDetailTrackPointClick = rememberUpdatedState(params.onDetailTrackPointClick)
    val currentSelectedFilter = rememberUpdatedState(params.selectedFilter)
    val currentShowLineOrPoints = rememberUpdatedState(params.showLineOrPoints)
    val currentOnSingleStepDataPointClick = rememberUpdatedState(params.onSingleStepDataPointClick)
    val touchDownX = remember { mutableStateOf(0f) }
    val touchDownY = remember { mutableStateOf(0f) }
    val cameraPositionOnDown = remember { mutableStateOf<CameraPosition?>(null) }
    val handler = remember { Handler(Looper.getMainLooper()) }

    AndroidView(
        factory = ControlSlider(
            locationSource,
            tencentMap,
            params.onMapStyleLoaded,
            params.onViewportChanged,
            { map ->
                TencentMapGestureHandler(
                    Ref.LongRef(), Ref.ObjectRef(), params.onDrawPointAnimationTypeChanged, handler,
                    params.showRecorderMarkers, map, context, currentOnEmptyAreaClick,
                    currentSelectedDataPointInfo, currentShowDetailPanel, currentOriginalDayDataPoints,
                    currentOnDetailTrackPointClick, currentSelectedFilter, currentShowLineOrPoints,
                    currentOnSingleStepDataPointClick, touchDownX, touchDownY, cameraPositionOnDown
                )
            },
            mapView
        ),
        modifier = modifier
    )

    // 地图视图随页面生命周期
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> mapView.value?.onStart()
                Lifecycle.Event.ON_RESUME -> { mapView.value?.onResume(); locationSource.onResume() }
                Lifecycle.Event.ON_PAUSE -> { mapView.value?.onPause(); locationSource.onPause() }
                Lifecycle.Event.ON_STOP -> mapView.value?.onStop()
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposer(lifecycleOwner, observer)
    }
    DisposableEffect(Unit) {
        TencentMapDisposer(
            polylines, markers, circles, recorderStayMarkers, recorderTrackPolylines,
            detailScatterOverlay, editModeScatterOverlay, mapView
        )
    }

    // 底图样式
    LaunchedEffect(params.mapStyleConfig, tencentMap.value) {
        applyMapStyle(params.mapStyleConfig, tencentMap)
    }
    // 定位：蓝点数据源与首次定位
    LaunchedEffect(params.currentLocation, tencentMap.value) {
        params.currentLocation?.let { locationSource.updateLocation(it) }
        updateInitialLocation(params.currentLocation, locationSource, hasInitialLocationSet, tencentMap)
    }
    LaunchedEffect(params.isImmersiveMode, tencentMap.value) {
        updateMyLocationEnabled(params.isImmersiveMode, tencentMap)
    }
    // 当前筛选的轨迹（线或点、起终点与公里标记）
    LaunchedEffect(
        tencentMap.value, params.selectedFilter, params.multiDayTrackDrawVersion, params.multiDayTrackSegments,
        params.trackSegments, params.trackPoints, params.trackStyle, params.spotOpacity, params.showLineOrPoints,
        params.showRecorderMarkers, params.showDetailPanel, params.backgroundTrackSegments
    ) {
        tencentMapFilterEffect(
            params.selectedFilter, params.multiDayTrackDrawVersion, params.multiDayTrackSegments,
            params.trackSegments, params.trackStyle, params.spotOpacity, params.showLineOrPoints,
            params.showRecorderMarkers, polylines, markers, true, params.trackPoints, null, true, null,
            params.onViewportChanged, tencentMap, params.showDetailPanel, params.backgroundTrackSegments,
            mainScatterOverlay, mapView
        )
    }
    // 让轨迹落在视野内
    LaunchedEffect(tencentMap.value, params.drawPointAnimationType, params.selectedFilter, params.trackPoints, params.multiDayTrackSegments) {
        trackFitEffect(
            params.drawPointAnimationType, params.selectedFilter, params.multiDayTrackSegments,
            params.trackPoints, params.trackSegments, params.showTodayHomeCard, params.mapViewPaddingBottom,
            tencentMap, isInitialFit, currentDetailPanelLeftPadding
        )
    }
    // 跟随模式
    LaunchedEffect(tencentMap.value, params.currentLocation, params.drawPointAnimationType, params.isHeadUpMode) {
        cameraFollowEffect(
            params.showDetailPanel, params.showMapStepDataInfoView, params.drawPointAnimationType,
            params.selectedFilter, params.currentLocation, tencentMap, params.preserveZoomOnFollow,
            params.isHeadUpMode, currentDetailPanelLeftPadding
        )
    }
    // 全部足迹（筛选 0）与照片点
    val lifetimeBatches = remember(params.backgroundTrackSegments, params.lifetimePoints) {
        if (params.lifetimePoints.isEmpty()) params.backgroundTrackSegments
        else params.backgroundTrackSegments + listOf(params.lifetimePoints)
    }
    LaunchedEffect(tencentMap.value, params.selectedFilter, params.showDetailPanel, params.lifetimeTaskId, lifetimeBatches, params.trackStyle, params.spotOpacity) {
        renderLifetimeOverlays(
            tencentMap.value, params.selectedFilter, params.showDetailPanel, params.lifetimeTaskId,
            params.lifetimeTaskId, lifetimeBatches, argbColor(1.0, params.trackStyle.color),
            params.spotOpacity, lastRenderedTaskId, lifetimeOverlays, renderedBatchesCount
        )
    }
    DisposableEffect(Unit) {
        onDispose {
            lifetimeOverlays.value.forEach { it.remove() }
            lifetimeOverlays.value.clear()
        }
    }
    LaunchedEffect(tencentMap.value, params.photoStyle, params.photoPoints) {
        updatePhotoOverlays(
            tencentMap.value, photoOverlays, params.photoStyle.showPhotos,
            if (params.photoPoints.isEmpty()) emptyList() else listOf(params.photoPoints), params.photoStyle.color
        )
    }
    DisposableEffect(Unit) { PhotoOverlayDisposable(photoOverlays) }

    // 明细面板：当天路线、预删除点
    LaunchedEffect(tencentMap.value, params.showDetailPanel, params.detailPanelTrackPoints, params.trackStyle) {
        updateDetailPanelRoute(
            params.showDetailPanel, detailPolylines, params.detailPanelTrackPoints, params.trackStyle,
            params.drawPointAnimationType, context, params.detailPanelHeight, params.showTodayHomeCard,
            tencentMap, detailScatterOverlay, editModeScatterOverlay, currentDetailPanelLeftPadding
        )
    }
    LaunchedEffect(tencentMap.value, params.preDeleteDataPoints, params.selectedDataPointList, params.showDetailPanel) {
        updateEditModeScatter(
            params.preDeleteDataPoints, params.showDetailPanel, params.selectedDataPointList,
            params.drawPointAnimationType, context, params.detailPanelHeight, params.showTodayHomeCard,
            tencentMap, editModeScatterOverlay, currentDetailPanelLeftPadding
        )
    }
    // 选中的点
    LaunchedEffect(tencentMap.value, params.selectedDataPoint) {
        updateSelectedMarkerCamera(
            params.selectedDataPoint, tencentMap, selectedMarker, params.skipCameraMoveForSelectedPoint,
            context, params.showMapStepDataInfoView, params.showDetailPanel, params.detailPanelHeight,
            params.showTodayHomeCard, params.onSkipCameraMoveHandled, currentDetailPanelLeftPadding
        )
    }
    // 记录面板：停留点与移动轨迹
    LaunchedEffect(tencentMap.value, params.showRecorderMarkers, params.recorderTracks, params.recorderStays, params.highlightedMoveTrackId) {
        recorderOverlayEffect(
            recorderStayMarkers, recorderTrackPolylines, params.showRecorderMarkers, params.recorderTracks,
            params.recorderStays, tencentMap, params.highlightedMoveTrackId, params.trackStyle
        )
    }
    LaunchedEffect(params.focusStayTrigger) {
        focusStayEffect(
            params.focusStayTrigger, params.showRecorderMarkers, params.focusStayLng, params.focusStayLat,
            params.mapViewPaddingBottom, tencentMap, focusStayCircle, focusStayMarker, currentDetailPanelLeftPadding
        )
    }
    // 相机触发器
    LaunchedEffect(params.zoomInTrigger) { zoomInMap(params.zoomInTrigger, tencentMap) }
    LaunchedEffect(params.zoomOutTrigger) { zoomOutMap(params.zoomOutTrigger, tencentMap) }
    LaunchedEffect(params.resetCameraTrigger) { resetCameraRotation(params.resetCameraTrigger, tencentMap) }
    LaunchedEffect(params.searchTargetTrigger) {
        moveCameraToSearchTarget(params.searchTargetTrigger, params.searchTargetLat, params.searchTargetLng, tencentMap)
    }
    LaunchedEffect(params.snapshotTrigger) {
        takeMapSnapshot(params.snapshotTrigger, tencentMap, params.onSnapshotReady)
    }
}
