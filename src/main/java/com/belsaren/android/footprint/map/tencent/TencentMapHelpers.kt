package com.belsaren.android.footprint.map.tencent

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.location.Location
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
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
import com.belsaren.android.footprint.ui.components.mapScreen.TrackUtils.DrawPointAnimationType
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
import com.tencent.tencentmap.mapsdk.maps.LocationSource
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.TextureMapView
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds
import com.tencent.tencentmap.mapsdk.maps.model.Marker
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions
import com.tencent.tencentmap.mapsdk.maps.model.MyLocationStyle
import com.tencent.tencentmap.mapsdk.maps.model.Polyline
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions
import mapstate.MapDisplaySettings
import mapstate.MapFocusRequest
import mapstate.MapLayerConfig
import mapstate.MapViewState
import mapstate.TrackDisplayMode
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
    stepRecords: List<Any>?,
    stepData: StepDataRealmModel?,
    onMapClick: ((LatLng) -> Unit)?,
    onMapLongClick: ((LatLng) -> Unit)?,
    isVisible: Boolean,
    gesturesEnabled: Boolean,
    onCameraIdle: (() -> Unit)?,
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
    val lifecycleOwner = LocalLifecycleOwner.current

    // Read through rememberUpdatedState so effects that do not list markerColor as a key still
    // draw with the newest value when they run.
    val currentMarkerColor by rememberUpdatedState(markerColor)

    // 地图引用
    val tencentMapState = remember { mutableStateOf<TencentMap?>(null) }
    var mapView by remember { mutableStateOf<TextureMapView?>(null) }

    // 供地图回调读取的最新参数
    val currentStepRecords by rememberUpdatedState(stepRecords)
    val currentIsDetailMode by rememberUpdatedState(isDetailMode)
    val currentStepData by rememberUpdatedState(stepData)
    val currentDisplayMode by rememberUpdatedState(displayMode)
    val currentShowStepData by rememberUpdatedState(showStepData)
    val currentOnMapClick by rememberUpdatedState(onMapClick)
    val currentOnMapLongClick by rememberUpdatedState(onMapLongClick)
    val currentOnCameraIdle by rememberUpdatedState(onCameraIdle)

    // 已绘制的地图元素，用于重绘和释放
    val trackPolylines = remember { mutableListOf<Polyline>() }
    val trackMarkers = remember { mutableListOf<Marker>() }
    val focusMarker = remember { mutableStateOf<Marker?>(null) }
    val extraMarkers = remember { mutableListOf<Marker>() }
    val detailPolyline = remember { mutableStateOf<Polyline?>(null) }
    val highlightMarkers = remember { mutableStateOf<List<Marker>?>(null) }
    val lastTrackBounds = remember { mutableStateOf<LatLngBounds?>(null) }
    val cityDotMarkers = remember { mutableListOf<Marker>() }
    val cityLabelMarkers = remember { mutableListOf<Marker>() }
    var lastZoom by remember { mutableStateOf(0f) }
    var lastBearing by remember { mutableStateOf(0f) }
    var lastCameraTarget by remember { mutableStateOf<LatLng?>(null) }
    var hasLocated by remember { mutableStateOf(false) }
    var isFirstTrackLoad by remember { mutableStateOf(true) }

    // 位置源
    val locationSource = remember {
        object : LocationSource {
            private var listener: LocationSource.OnLocationChangedListener? = null

            override fun activate(onLocationChangedListener: LocationSource.OnLocationChangedListener?) {
                listener = onLocationChangedListener
            }

            override fun deactivate() {
                listener = null
            }

            fun updateLocation(location: Location) {
                listener?.onLocationChanged(location)
            }
        }
    }

    // ==================== 生命周期管理 ====================

    DisposableEffect(lifecycleOwner, mapView) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> mapView?.onStart()
                Lifecycle.Event.ON_RESUME -> mapView?.onResume()
                Lifecycle.Event.ON_PAUSE -> mapView?.onPause()
                Lifecycle.Event.ON_STOP -> mapView?.onStop()
                else -> {}
            }
        }

        lifecycleOwner.lifecycle.addObserver(observer)

        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            // Clears the listener the map handed over in activate, so later updateLocation calls
            // are dropped.
            locationSource.deactivate()
        }
    }

    // ==================== AndroidView 初始化 ====================

    AndroidView(
        factory = {
            TextureMapView(context).also { view ->
                mapView = view
                // Effects below read tencentMapState.value rather than taking it as a key, except
                // the city-label effect. An effect that finds it null returns without drawing and
                // runs again only when one of its own keys changes.
                val map = view.map
                tencentMapState.value = map
                map.uiSettings.setZoomControlsEnabled(false)
                map.uiSettings.setMyLocationButtonEnabled(false)
                if (isShareMode) {
                    map.uiSettings.setAllGesturesEnabled(false)
                }
                map.setLocationSource(locationSource)
                map.setMyLocationEnabled(true)
                map.setOnMapLoadedCallback { onMapStyleLoaded() }
                map.setOnMapClickListener { latLng -> currentOnMapClick?.invoke(latLng) }
                map.setOnMapLongClickListener { latLng -> currentOnMapLongClick?.invoke(latLng) }
                // onCameraChange fires repeatedly while the camera moves, so these state writes
                // happen many times per gesture. The idle callback fires once, when movement
                // finishes.
                map.setOnCameraChangeListener(object : TencentMap.OnCameraChangeListener {
                    override fun onCameraChange(position: CameraPosition) {
                        lastZoom = position.zoom
                        lastBearing = position.bearing
                        lastCameraTarget = position.target
                    }

                    override fun onCameraChangeFinished(position: CameraPosition) {
                        currentOnCameraIdle?.invoke()
                    }
                })
            }
        },
        modifier = Modifier.fillMaxSize()
    )

    // ==================== 地图设置 ====================

    // 图层类型
    LaunchedEffect(settings.layerType) {
        tencentMapState.value?.setMapType(settings.layerType.mapType)
    }

    // 放大
    LaunchedEffect(zoomInTrigger) {
        // Triggers start at 0, so the first composition does nothing. Each later change of the
        // value zooms exactly once. The other *Trigger effects follow the same rule.
        if (zoomInTrigger == 0) return@LaunchedEffect
        tencentMapState.value?.animateCamera(CameraUpdateFactory.zoomIn())
    }

    // 缩小
    LaunchedEffect(zoomOutTrigger) {
        if (zoomOutTrigger == 0) return@LaunchedEffect
        tencentMapState.value?.animateCamera(CameraUpdateFactory.zoomOut())
    }

    // 恢复正北朝向
    LaunchedEffect(resetBearingTrigger) {
        if (resetBearingTrigger == 0) return@LaunchedEffect
        val map = tencentMapState.value ?: return@LaunchedEffect
        // Target and zoom are kept and both angle arguments are set to 0, so the map faces north
        // with no tilt.
        val position = map.cameraPosition
        map.animateCamera(
            CameraUpdateFactory.newCameraPosition(CameraPosition(position.target, position.zoom, 0f, 0f))
        )
    }

    LaunchedEffect(settings.trafficEnabled, settings.buildingsEnabled, settings.indoorEnabled) {
        val map = tencentMapState.value ?: return@LaunchedEffect
        map.setTrafficEnabled(settings.trafficEnabled)
        map.setBuildingEnable(settings.buildingsEnabled)
        map.setIndoorEnabled(settings.indoorEnabled)
    }

    // 手势控制
    LaunchedEffect(displayMode, gesturesEnabled) {
        tencentMapState.value?.uiSettings?.setAllGesturesEnabled(gesturesEnabled)
    }

    // ==================== 轨迹绘制 ====================

    LaunchedEffect(
        lineColor, lineWidth, lineStyle, isDetailMode, displayMode, segmentColors, segmentBreaks,
        trackPoints, extraTrackPoints, trackDisplayMode, pointSpacingMeters, showStepData,
        showStartEnd, startLabel, endLabel, showEndLabel, isShareMode
    ) {
        // Old lines and markers are removed before the early return, so an empty track or detail
        // mode leaves nothing stale on the map.
        val map = tencentMapState.value ?: return@LaunchedEffect
        trackPolylines.forEach { it.remove() }
        trackPolylines.clear()
        trackMarkers.forEach { it.remove() }
        trackMarkers.clear()
        if (isDetailMode || trackPoints.isEmpty()) return@LaunchedEffect

        // Takes the first entry of segmentColors in the map's iteration order. Blue is used when
        // segmentColors is null or empty.
        val color = segmentColors?.values?.firstOrNull() ?: Color.BLUE
        trackPolylines.add(
            map.addPolyline(PolylineOptions().addAll(trackPoints).color(color).width(lineWidth.toFloat()))
        )
        if (!extraTrackPoints.isNullOrEmpty()) {
            trackPolylines.add(
                map.addPolyline(PolylineOptions().addAll(extraTrackPoints).color(color).width(lineWidth.toFloat()))
            )
        }

        // 按最小间距抽稀后绘制轨迹点
        if (showStepData) {
            // A point is drawn only when it is at least pointSpacingMeters from the last drawn
            // point, not from the previous raw point. For example, with a spacing of 50 and points
            // at 0, 30, 60 and 90 m along a line, only 0 and 60 are drawn. The first point is
            // always drawn, and a spacing of 0 or less draws every point.
            var last: LatLng? = null
            trackPoints.forEach { point ->
                val previous = last
                if (previous == null || haversineDistance(
                        previous.latitude, previous.longitude, point.latitude, point.longitude
                    ) >= pointSpacingMeters
                ) {
                    trackMarkers.add(
                        map.addMarker(
                            MarkerOptions(point)
                                .icon(BitmapDescriptorFactory.fromBitmap(createCircleIcon(color)))
                                .anchor(0.5f, 0.5f)
                        )
                    )
                    last = point
                }
            }
        }

        // 起终点标注
        if (showStartEnd) {
            // trackPoints is non-empty here because of the early return above, so first() and
            // last() cannot throw. On a one-point track both labels sit on the same spot.
            trackMarkers.add(
                map.addMarker(
                    MarkerOptions(trackPoints.first())
                        .icon(BitmapDescriptorFactory.fromBitmap(createLabelIcon(Color.GREEN, startLabel.orEmpty())))
                )
            )
            if (showEndLabel) {
                trackMarkers.add(
                    map.addMarker(
                        MarkerOptions(trackPoints.last())
                            .icon(BitmapDescriptorFactory.fromBitmap(createLabelIcon(Color.RED, endLabel.orEmpty())))
                    )
                )
            }
        }

        // These bounds cover trackPoints only. extraTrackPoints is not included.
        val builder = LatLngBounds.builder()
        trackPoints.forEach { builder.include(it) }
        lastTrackBounds.value = builder.build()
    }

    // 详情面板轨迹
    LaunchedEffect(detailPanelVersion, detailPanelTrackPoints, isDetailMode, trackDisplayMode) {
        // Removed before the map check, so the detail line never outlives a change of mode or
        // points.
        detailPolyline.value?.remove()
        detailPolyline.value = null
        val map = tencentMapState.value ?: return@LaunchedEffect
        if (!isDetailMode || detailPanelTrackPoints.isEmpty()) return@LaunchedEffect
        // 详情模式下移除高亮点
        highlightMarkers.value?.forEach { it.remove() }
        highlightMarkers.value = null
        detailPolyline.value = map.addPolyline(
            PolylineOptions().addAll(detailPanelTrackPoints).color(currentMarkerColor)
        )
    }

    // 聚焦位置
    LaunchedEffect(focusRequest, focusVersion, detailPanelVersion) {
        // The previous focus marker is always removed. onFocusHandled runs only when both a
        // request and a map are present.
        focusMarker.value?.remove()
        focusMarker.value = null
        val request = focusRequest ?: return@LaunchedEffect
        val map = tencentMapState.value ?: return@LaunchedEffect
        val update = CameraUpdateFactory.newLatLng(request.position)
        if (animateFocus) map.animateCamera(update) else map.moveCamera(update)
        if (showPointMarkers) {
            focusMarker.value = map.addMarker(
                MarkerOptions(request.position)
                    .icon(BitmapDescriptorFactory.fromBitmap(createCircleIcon(currentMarkerColor)))
                    .anchor(0.5f, 0.5f)
            )
        }
        onFocusHandled?.invoke()
    }

    // 高亮点
    LaunchedEffect(highlightPoints, isDetailMode, highlightPointNames) {
        highlightMarkers.value?.forEach { it.remove() }
        highlightMarkers.value = null
        val map = tencentMapState.value ?: return@LaunchedEffect
        if (isDetailMode || highlightPoints.isNullOrEmpty()) return@LaunchedEffect
        highlightMarkers.value = highlightPoints.mapIndexed { index, point ->
            val name = highlightPointNames?.getOrNull(index)
            // A labelled icon needs both a name at the same index and showPointMarkers. If
            // highlightPointNames is shorter than highlightPoints, the extra points get plain
            // circles.
            val icon = if (name != null && showPointMarkers) createLabelIcon(pointColor, name) else createCircleIcon(pointColor)
            map.addMarker(MarkerOptions(point).icon(BitmapDescriptorFactory.fromBitmap(icon)))
        }
    }

    // ==================== 定位 ====================

    LaunchedEffect(currentLocation) {
        // A null location leaves the map as it is. Only the first non-null fix moves the camera
        // here. Later fixes move it only through the follow logic below.
        val location = currentLocation ?: return@LaunchedEffect
        locationSource.updateLocation(location)
        // 首次定位时移动到当前位置
        if (!hasLocated) {
            hasLocated = true
            tencentMapState.value?.moveCamera(
                CameraUpdateFactory.newLatLng(LatLng(location.latitude, location.longitude))
            )
        }
    }

    LaunchedEffect(drawPointAnimationType, currentLocation, isDetailMode, followLocation, markerColor) {
        val map = tencentMapState.value ?: return@LaunchedEffect
        map.setMyLocationEnabled(showLocationMarker && !isDetailMode)
        map.setMyLocationStyle(
            MyLocationStyle()
                .fillColor(if (showAccuracyCircle) Color.argb(40, 0, 0, 255) else Color.TRANSPARENT)
                .strokeColor(if (showAccuracyCircle) currentMarkerColor else Color.TRANSPARENT)
        )
        val location = currentLocation ?: return@LaunchedEffect
        if (followLocation && !isDetailMode) {
            map.animateCamera(CameraUpdateFactory.newLatLng(LatLng(location.latitude, location.longitude)))
        }
    }

    // 首次加载轨迹时缩放到轨迹范围
    LaunchedEffect(
        drawPointAnimationType, lineColor, lineWidth, displayMode, showPointMarkers, isShareMode,
        mapThemeId, trackPoints, extraTrackPoints, segmentColors
    ) {
        val map = tencentMapState.value ?: return@LaunchedEffect
        // Unlike lastTrackBounds, this fit includes extraTrackPoints, with 100 px of padding on
        // each side.
        val points = trackPoints + extraTrackPoints.orEmpty()
        if (points.isEmpty() || !isFirstTrackLoad) return@LaunchedEffect
        // Cleared before moving, so later track changes never refit the camera and the user's view
        // is kept.
        isFirstTrackLoad = false
        val builder = LatLngBounds.builder()
        points.forEach { builder.include(it) }
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100))
    }

    TencentPhotoMarkers(
        tencentMapState.value, photoMarkers, photoMarkerSize, photoMarkerBorderColor, photoMarkerVersion,
        displayMode, isDetailMode, trackDisplayMode, pointSpacingMeters, onMarkerClick
    )
    TencentOverlayLayer(tencentMapState.value, overlayPolygons, overlayConfig)

    // 城市标注
    LaunchedEffect(
        isShareMode, cityNames, cityPoints, trackPoints, cityLabelScale, tencentMapState.value,
        mapThemeId, cityLabelPrefix, cityLabelSuffix
    ) {
        // Both lists are emptied before any check, so leaving share mode removes every city
        // marker.
        cityLabelMarkers.forEach { it.remove() }
        cityLabelMarkers.clear()
        cityDotMarkers.forEach { it.remove() }
        cityDotMarkers.clear()
        if (!isShareMode) return@LaunchedEffect
        val map = tencentMapState.value ?: return@LaunchedEffect
        cityPoints?.forEachIndexed { index, point ->
            cityDotMarkers.add(
                map.addMarker(
                    MarkerOptions(point)
                        .icon(BitmapDescriptorFactory.fromBitmap(createCircleIcon(Color.RED)))
                        .anchor(0.5f, 0.5f)
                )
            )
            // cityPoints and cityNames are matched by index. A point with no name still gets its
            // dot, but no label.
            val name = cityNames?.getOrNull(index) ?: return@forEachIndexed
            cityLabelMarkers.add(
                map.addMarker(
                    MarkerOptions(point).icon(
                        BitmapDescriptorFactory.fromBitmap(createLabelIcon(Color.RED, cityLabelPrefix.orEmpty() + name))
                    )
                )
            )
        }
    }

    // ==================== 分享模式 ====================

    val shareCenterMarker = remember { mutableStateOf<Marker?>(null) }
    val savedCameraPosition = remember { mutableStateOf<CameraPosition?>(null) }

    LaunchedEffect(shareCameraTrigger, isShareMode) {
        val map = tencentMapState.value ?: return@LaunchedEffect
        shareCenterMarker.value?.remove()
        shareCenterMarker.value = null
        if (!isShareMode) {
            // 退出分享模式时恢复进入前的视角
            savedCameraPosition.value?.let { map.moveCamera(CameraUpdateFactory.newCameraPosition(it)) }
            savedCameraPosition.value = null
            return@LaunchedEffect
        }
        // Saved only on the first run in share mode, so repeated shareCameraTrigger changes do not
        // overwrite the camera from before share mode.
        if (savedCameraPosition.value == null) {
            savedCameraPosition.value = map.cameraPosition
        }
        val center = LatLng(shareCenterLatitude, shareCenterLongitude)
        map.moveCamera(CameraUpdateFactory.newLatLng(center))
        shareCenterMarker.value = map.addMarker(
            MarkerOptions(center)
                .icon(BitmapDescriptorFactory.fromBitmap(createCircleIcon(currentMarkerColor)))
                .anchor(0.5f, 0.5f)
        )
    }

    // 移动到指定坐标
    LaunchedEffect(moveToTrigger) {
        if (moveToTrigger == 0) return@LaunchedEffect
        tencentMapState.value?.animateCamera(CameraUpdateFactory.newLatLng(LatLng(moveToLatitude, moveToLongitude)))
    }

    // 地图截图
    LaunchedEffect(snapshotTrigger) {
        if (snapshotTrigger == 0) return@LaunchedEffect
        // The bitmap arrives through the map's callback, not at this line.
        tencentMapState.value?.snapshot { bitmap -> onSnapshotReady?.invoke(bitmap) }
    }

    // ==================== 释放 ====================

    DisposableEffect(Unit) {
        // With a Unit key this runs only when the composable leaves composition. Overlays are
        // removed before the view is destroyed.
        onDispose {
            trackPolylines.forEach { it.remove() }
            trackPolylines.clear()
            trackMarkers.forEach { it.remove() }
            trackMarkers.clear()
            extraMarkers.forEach { it.remove() }
            extraMarkers.clear()
            cityLabelMarkers.forEach { it.remove() }
            cityLabelMarkers.clear()
            cityDotMarkers.forEach { it.remove() }
            cityDotMarkers.clear()
            detailPolyline.value?.remove()
            detailPolyline.value = null
            highlightMarkers.value?.forEach { it.remove() }
            highlightMarkers.value = null
            mapView?.onDestroy()
            mapView = null
        }
    }
}
