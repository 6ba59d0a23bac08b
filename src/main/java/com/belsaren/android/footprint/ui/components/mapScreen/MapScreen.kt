/*
 * Composes the main map page around a single remembered MapScreenState, plus local counters and
 * overlay flags. Data moves in through keyed LaunchedEffects: each one watches one or more state
 * fields and calls a loader that receives state, and MapContent and the cards read the resulting
 * fields. User actions move the other way through small callback objects built from state and an
 * integer code, or through lambdas that set local flags. Camera requests such as zoom, snapshot,
 * search target and stay focus are counters that this file only ever increments, always together
 * with any coordinates they carry. The file also holds two lookups from a warning code to a
 * message and to a launcher mode, and the place-search overlay, which runs its query in a
 * coroutine and shows results only after a search has finished.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import com.belsaren.android.footprint.ui.components.guideScreen.Content
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import com.belsaren.android.footprint.location.WifiAutoGpsManager
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.mapscreen.MapScreenState
import app.prefs.PrefsStore
import com.belsaren.android.footprint.Manager.UserManager
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.data.TrackDataProvider
import com.belsaren.android.footprint.location.LocationDataRecorder
import com.belsaren.android.footprint.location.LocationManager2
import com.belsaren.android.footprint.map.search.MapPoiInfo
import com.belsaren.android.footprint.model.StepDataRealmModel
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeSource
import geo.TrackPoint
import kotlinx.coroutines.launch
import kotlinx.datetime.toLocalDateTime
import theme.ThemeProvider
import track.RecorderStay
import track.RecorderTrack

/**
 * 主地图页面：地图引擎（MapContent）、顶部栏、右侧控制按钮、信息卡片、底部今日/记录面板，
 * 以及配置、搜索、点详情、明细数据与分享等浮层。所有界面状态保存在 [MapScreenState] 中。
 *
 * MapScreenState 的字段名与含义（首个提交里的名字）：spacing = 当前时间筛选（0 全部、1 自定义、
 * 2 今天、3 昨天、4 最近 7 天），pathPoints/routeSegments = 当前轨迹点与分段，mapType = 多日分组轨迹，
 * segments/zoomLevel = 全部足迹的分批数据与任务号，centered = 线/点显示，offline = 国际地图（Mapbox），
 * tileSize/showCompass/metric/satellite/latitude/longitude/maxZoom/tileUrl/mapStyleUrl/minZoom/
 * sessionToken = 配置面板的各项偏好，followUser = 阴影，stepDetail/routeInfo = 选中的点，
 * lastError/sensorReady = 地图截图与分享对话框。
 */
@Composable
fun MapScreen(locationManager: LocationManager2, locationDataRecorder: LocationDataRecorder) {
    // The context is captured by many callbacks below, such as ActivityLauncher, deleteTripPoint
    // and the running-session save.
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val coroutineScope = rememberCoroutineScope()
    // Plain remember keeps this state across recompositions but not across activity recreation, so
    // a configuration change starts again from a fresh MapScreenState.
    val state = remember { MapScreenState() }
    val hazeState = remember { HazeState() }
    // Both getInstance lookups are remembered, so each runs only once per composition of the
    // screen.
    val trackDataProvider = remember { TrackDataProvider.getInstance(context) }
    val userManager = remember { UserManager.getInstance(context) }
    val themeConfig = ThemeProvider.current

    // Null until a location arrives. Every reader below falls back to 0, 0.0, 0f or a null search
    // center instead of failing.
    val currentLocation = remember { mutableStateOf<Location?>(null) }
    // Starts at -1, outside the 0..4 filter codes, and is handed to reloadMapDataForFilter
    // together with the current filter.
    val previousSelectedFilter = remember { mutableStateOf(-1) }

    // 地图引擎的触发计数器：每次加一触发一次动作
    var zoomInTrigger by remember { mutableIntStateOf(0) }
    // zoomOutTrigger and the other counters here are only ever incremented, so each press changes
    // the value even when it repeats the last action.
    var zoomOutTrigger by remember { mutableIntStateOf(0) }
    var snapshotTrigger by remember { mutableIntStateOf(0) }
    var resetCameraTrigger by remember { mutableIntStateOf(0) }
    var searchTargetTrigger by remember { mutableIntStateOf(0) }
    // searchTarget is set together with searchTargetTrigger in one callback, so the engine never
    // sees the new trigger value with the old coordinates.
    var searchTarget by remember { mutableStateOf<TrackPoint?>(null) }
    var focusStayTrigger by remember { mutableIntStateOf(0) }
    // focusStay supplies the coordinates read as focusStayLat and focusStayLng. They are 0.0 until
    // the first stay merge sets them.
    var focusStay by remember { mutableStateOf<StayPoint?>(null) }
    // The engine clears this through onSkipCameraMoveHandled once it has acted on the selected
    // point.
    var skipCameraMoveForSelectedPoint by remember { mutableStateOf(false) }

    // 浮层
    var showConfigPanel by remember { mutableStateOf(false) }
    var showSearch by remember { mutableStateOf(false) }
    // Delegated to state.showStats, so unlike the other overlay flags, the detail panel flag lives
    // in MapScreenState and outlives any single overlay.
    var showDetailPanel by state.showStats
    var showTrajectoryShare by remember { mutableStateOf(false) }
    var showRecordModeDialog by remember { mutableStateOf(false) }

    // 记录面板（时间轴）数据
    val tripEntries = remember { mutableStateOf<List<TripEntry>>(emptyList()) }
    // Only StepDataRealmModel items from the day's tracks are kept. The share dialog's point
    // count, altitude and duration all come from this list.
    val dailyRawPoints = remember { mutableStateOf<List<StepDataRealmModel>>(emptyList()) }
    // Follows MapContentView's recorder visibility and controls whether the engine draws recorder
    // markers.
    var recorderVisible by remember { mutableStateOf(false) }
    var recorderTracks by remember { mutableStateOf<List<RecorderTrack>>(emptyList()) }
    // Stays 0 until MapContentView reports a selected date through onDateSelected.
    var selectedTimestamp by remember { mutableStateOf(0L) }
    // Null means no move is highlighted. Otherwise it holds the segment id built in
    // onMoveSelected.
    var highlightedMoveTrackId by remember { mutableStateOf<String?>(null) }
    var recorderStays by remember { mutableStateOf<List<RecorderStay>>(emptyList()) }
    // 自定义范围的日期选择：1 开始日期，2 结束日期
    var rangePickerTarget by remember { mutableIntStateOf(0) }

    // ---- 生命周期与数据加载 ----
    LaunchedEffect(lifecycleOwner) {
        // Keyed on lifecycleOwner, so collection restarts with a new owner. It receives the
        // currentLocation state that several effects below are keyed on.
        collectLocationWhileStarted(lifecycleOwner, locationManager, currentLocation)
    }
    DisposableEffect(lifecycleOwner) {
        // The observer receives the state, the context and the location holder as well as the
        // location manager.
        val observer = LocationResumeObserver(locationManager, state, context, currentLocation)
        // The observer is added inside the effect so the same DisposableEffect can remove it.
        lifecycleOwner.lifecycle.addObserver(observer)
        // Returned as the effect's result, so its dispose runs when the screen leaves composition
        // or lifecycleOwner changes.
        ObserverDisposable(lifecycleOwner, observer)
    }
    // Keyed on Unit, so these three calls run once, in this order, each time the screen enters
    // composition.
    LaunchedEffect(Unit) {
        // 自定义范围的起止先设为今天零点
        setInitialTimes(state)
        // Both of these receive the whole state object, not just single fields.
        checkVersionAndStopFloating(state, context)
        // Runs after the initial times are set, within the same one-time coroutine.
        loadDataRangeAndMarkMapReady(state)
    }
    // 筛选变化：重新加载对应时间范围的数据
    LaunchedEffect(state.spacing.value, state.expanded.value) {
        // Keyed on both the filter and expanded, so opening the running panel, which sets
        // expanded, also reloads. The lifetime load starts only for filter 0 and runs in
        // coroutineScope instead of the effect's scope. It is therefore not cancelled if the
        // filter changes before it finishes.
        reloadMapDataForFilter(state, coroutineScope, trackDataProvider, context, previousSelectedFilter)
        if (state.spacing.value == 0) coroutineScope.loadLifetimeData(trackDataProvider, state)
    }
    // 自定义范围变化
    LaunchedEffect(state.lastTapTime.value, state.lastFixTime.value) {
        // Restarts when either end of the custom range changes, but loads only while the filter is
        // 1. Edits to the range under other filters load nothing.
        if (state.spacing.value == 1) refreshCustomRangeTrack(state, trackDataProvider)
    }
    // 距离过滤值改变时按新阈值重新分段
    LaunchedEffect(state.minZoom.value) {
        // Also runs once at start with the stored threshold, before any change.
        refreshGroupedTrackData(state, trackDataProvider)
    }
    // 新定位到达时刷新今天的轨迹
    LaunchedEffect(currentLocation.value) {
        // Runs for every new Location object, and also once at start while currentLocation is
        // still null.
        refreshRouteOnLocation(currentLocation, state, trackDataProvider)
    }
    // 照片点
    LaunchedEffect(state.satellite.value) {
        // Runs at start and again each time the photo display flag changes.
        photoRefresher(trackDataProvider, state)
    }
    // 跑步模式：恢复、轮询与空闲自动停止
    LaunchedEffect(Unit) {
        // Runs once per entry into composition, independent of the polling effect below.
        loadRunningTrackWhenIdle(locationManager, state, trackDataProvider)
    }
    LaunchedEffect(state.hidden.value) {
        // pollRunningTrack receives the effect's own scope, so polling is cancelled as soon as
        // hidden turns false and the effect restarts.
        if (state.hidden.value) pollRunningTrack(this, state, trackDataProvider)
    }
    // 跑步模式面板打开时 expanded 为 true（会话轨迹只在此时加载）
    LaunchedEffect(state.vipFeatureVisible.value) {
        // Only ever sets expanded to true. Setting it back to false happens in onExitRequest of
        // the running start view.
        if (state.vipFeatureVisible.value) state.expanded.value = true
    }
    // Restarts when hidden or the manager changes. Only while hidden is true does it watch for
    // idle time.
    LaunchedEffect(state.hidden.value, locationManager) {
        if (state.hidden.value) {
            // The callback passed here is the only place the idle timeout acts.
            watchIdleTimeout(locationManager, state) {
                // The save is launched in coroutineScope, so it is not cancelled when hidden or
                // locationManager changes and this effect restarts.
                coroutineScope.launch {
                    // The end time is in whole epoch seconds by integer division. For example,
                    // 123,456 ms becomes 123.
                    saveRunningSession(
                        trackDataProvider, state.runningStartTime.value, System.currentTimeMillis() / 1000,
                        state.runningSessionId.value, state, locationDataRecorder, locationManager, context
                    )
                }
            }
        }
    }

    // 启动时停一次前台定位（后台记录由 LocationService 继续）
    LaunchedEffect(Unit) { stopLocationOnLaunch(locationManager) }
    // 警告行：定位权限、电池优化、Wi-Fi 自动暂停 GPS、夜间低功耗
    val wifiGpsPaused = WifiAutoGpsManager.getInstance(context).gpsPausedState.collectAsState()
    // The Wi-Fi pause flow is collected as state, so each change of its value re-runs the status
    // update.
    LaunchedEffect(wifiGpsPaused.value) { updateBatteryAndWifiStatus(context, state, wifiGpsPaused) }
    // Runs whenever the warning code changes, including the change to 0.
    LaunchedEffect(state.count.value) { resetTrackingIfCounted(state) }
    // Runs at start and on each change of state.refreshing.
    LaunchedEffect(state.refreshing.value) { warningHider(state) }
    // 跑步时的跟随/缩放模式与今天轨迹的增量
    LaunchedEffect(state.expanded.value, state.hidden.value, state.uiEnabled.value) { animationModeUpdater(state) }
    // Runs on each new location, in addition to the route refresh above, which is keyed the same
    // way.
    LaunchedEffect(currentLocation.value) { incrementRetryAttempts(state, currentLocation) }
    // Keyed on the list's size, not the list itself. A replaced list of the same size does not
    // re-run this.
    LaunchedEffect(state.pathPoints.value?.size) { photoCountWatcher(coroutineScope, state) }
    // Re-evaluated whenever the filter or hasRoute changes.
    LaunchedEffect(state.spacing.value, state.hasRoute.value) { showRouteWhenSpacingTwo(state) }
    // 蓝牙设备上传新点时重新加载今天的轨迹
    LaunchedEffect(locationManager) { trackCountCollector(locationManager, state, trackDataProvider) }

    // Remembered without keys, so the first state, scope and recorder are kept. All three are
    // themselves remembered or stable for the life of the screen.
    val viewportChangeHandler = remember { ViewportChangeHandler(state, coroutineScope, locationDataRecorder) }
    // Builds the same save as the idle timeout, with the stop time taken when the user taps stop.
    val stopRunning = {
        coroutineScope.launch {
            saveRunningSession(
                trackDataProvider, state.runningStartTime.value, System.currentTimeMillis() / 1000,
                state.runningSessionId.value, state, locationDataRecorder, locationManager, context
            )
        }
    }
    // Local flags for the two running-mode sheets. Each one is cleared by its sheet's dismiss or
    // close callbacks.
    var showRunningRecords by remember { mutableStateOf(false) }
    var showRunningSettings by remember { mutableStateOf(false) }

    // Children are drawn in order, so the map lies at the bottom and each later overlay is drawn
    // above the earlier ones.
    Box(modifier = Modifier.fillMaxSize()) {
        // ---- 地图引擎 ----
        MapContent(
            useInternationalMap = state.offline.value,
            selectedFilter = state.spacing.value,
            trackPoints = state.pathPoints.value ?: emptyList(),
            trackSegments = state.routeSegments.value,
            multiDayTrackSegments = state.mapType.value,
            multiDayTrackDrawVersion = state.zIndex.value,
            backgroundTrackSegments = state.segments.value,
            // 全量加载按任务号重绘；视野加载的每一批都递增 lifetimeUpdateCount，据此重绘当前视野的点
            lifetimeTaskId = if (state.loadingStrategy.value == TrackUtils.LifetimeLoadingStrategy.FULL_LOAD) state.zoomLevel.value
                else state.lifetimeUpdateCount.value,
            lifetimePoints = state.lifetimePoints.value,
            photoPoints = state.photoPoints.value,
            showLineOrPoints = state.centered.value,
            mapDisplayType = state.tileSize.value,
            showAddressName = state.showCompass.value,
            showBuildings = state.metric.value,
            showPhotoData = state.satellite.value,
            lineAlpha = state.latitude.value,
            spotAlpha = state.longitude.value,
            lineWidth = state.maxZoom.value,
            // 运动模式中轨迹用运动设置的颜色（runningTrackColor）
            lineColor = if (state.vipFeatureVisible.value) state.title.value ?: state.tileUrl.value else state.tileUrl.value,
            photoColor = state.mapStyleUrl.value,
            mapboxProjectionType = state.sessionToken.value,
            drawPointAnimationType = state.animationType.value,
            onDrawPointAnimationTypeChanged = StateUpdateAction(state, 14),
            currentLocation = currentLocation.value,
            isImmersiveMode = !state.uiEnabled.value,
            showDetailPanel = showDetailPanel,
            detailPanelTrackPoints = state.history.value,
            preDeleteDataPoints = state.filteredSteps.value,
            selectedDataPointList = state.nearbySteps.value,
            showTodayHomeCard = state.sheetExpanded.value,
            selectedDataPoint = state.routeInfo.value,
            skipCameraMoveForSelectedPoint = skipCameraMoveForSelectedPoint,
            onSkipCameraMoveHandled = { skipCameraMoveForSelectedPoint = false },
            showMapStepDataInfoView = state.stepDetail.value != null,
            showRecorderMarkers = recorderVisible,
            recorderTracks = recorderTracks,
            recorderStays = recorderStays,
            focusStayTrigger = focusStayTrigger,
            focusStayLat = focusStay?.centerLat ?: 0.0,
            focusStayLng = focusStay?.centerLng ?: 0.0,
            searchTargetTrigger = searchTargetTrigger,
            searchTargetLat = searchTarget?.latitude ?: 0.0,
            searchTargetLng = searchTarget?.longitude ?: 0.0,
            zoomInTrigger = zoomInTrigger,
            zoomOutTrigger = zoomOutTrigger,
            resetCameraTrigger = resetCameraTrigger,
            snapshotTrigger = snapshotTrigger,
            onSnapshotReady = { bitmap: Bitmap -> StateUpdateAction(state, 15).invoke(bitmap) },
            selectedTime = state.lastTapTime.value,
            originalDayDataPoints = state.routeList.value,
            onSingleStepDataPointClick = StateUpdateAction(state, 0),
            onDetailTrackPointClick = StateUpdateAction(state, 26),
            onEmptyAreaClick = MapScreenAction(state, 13),
            onViewportChanged = { bounds, width, height, zoom, bearing, tilt ->
                viewportChangeHandler(
                    bounds.southWest.longitude, bounds.northEast.longitude,
                    bounds.southWest.latitude, bounds.northEast.latitude,
                    width, height, zoom, bearing, tilt
                )
            },
            onMapStyleLoaded = MapScreenAction(state, 24),
            highlightedMoveTrackId = highlightedMoveTrackId,
            modifier = Modifier.fillMaxSize().hazeSource(hazeState)
        )

        // ---- 顶部：状态头、工具栏、警告 ----
        Column(
            modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // 点击头部选择记录模式（正常 / 高精度 / 省电；后两种需要会员）
            Box(Modifier.clickable { showRecordModeDialog = true }) {
                // The accuracy is truncated to whole meters, so 12.7 becomes 12, and it is 0 when
                // there is no location.
                AppHeader(
                    gpsAccuracy = currentLocation.value?.accuracy?.toInt() ?: 0,
                    mode = state.baseUrl.value,
                    isRunning = state.hidden.value,
                    hazeState = hazeState,
                    customText = null
                )
            }
            // onShareClick only increments snapshotTrigger. The bitmap comes back later through
            // onSnapshotReady.
            MapTopBar(
                onShadowClick = MapScreenClickHandler(state, context),
                onShareClick = { snapshotTrigger++ },
                hazeState = hazeState,
                modifier = Modifier.fillMaxWidth()
            )
            // Codes 1 to 4 give a message. Any other code gives null, and no warning row is shown.
            warningTextFor(context, state.count.value)?.let { text ->
                WarningText(warningAction = { ActivityLauncher(context, warningModeFor(state.count.value)).invoke() }, warningText = text)
            }
            // Every value falls back to zero while no location has arrived.
            MapCurrentStateInfoCard(
                hazeState = hazeState,
                latitude = currentLocation.value?.latitude ?: 0.0,
                longitude = currentLocation.value?.longitude ?: 0.0,
                altitude = currentLocation.value?.altitude?.toFloat() ?: 0f,
                speed = currentLocation.value?.speed ?: 0f,
            )
            // Filter 0 shows the lifetime totals and hides speed. Other filters show
            // highlightIndex, clamped so that -1 displays as 0, along with the track distance and
            // speeds.
            MapDataInfoCard(
                totalPoint = if (state.spacing.value == 0) state.lastUpdateTime.value.toInt() else state.highlightIndex.value.coerceAtLeast(0),
                totalDistance = if (state.spacing.value == 0) state.headingDelta.value else state.trackDistance.value,
                index = state.spacing.value,
                mapMode = state.spacing.value,
                avgSpeed = state.avgSpeed.value,
                maxSpeed = if (state.spacing.value == 0) state.accuracy.value else state.rotation.value,
                showSpeed = state.spacing.value != 0,
                isMini = false,
                modifier = Modifier,
                hazeState = hazeState,
                dataSelectLongClick = null,
                dataSelectClick = { showDetailPanel = true },
            )
            // The mode selector and the range controls exist only under filter 1.
            if (state.spacing.value == 1) {
                // The mode is set at once. applyModeAfterDelay runs in the remembered scope, so it
                // still completes if this selector leaves composition.
                TimeModeSegmentView(
                    currentMode = state.timeRange.value,
                    onModeSelected = { mode ->
                        // The mode is set at once; the range follows after the animation delay.
                        state.timeRange.value = mode
                        coroutineScope.launch { applyModeAfterDelay(state, mode) }
                    },
                    hazeState = hazeState
                )
                // onTimeRangeChanged writes both ends, which re-runs the custom-range effect above
                // once the frame settles.
                CustomTimeRangeSelector(
                    startTime = state.lastTapTime.value,
                    endTime = state.lastFixTime.value,
                    rangeType = state.timeRange.value,
                    hazeState = hazeState,
                    onTimeRangeChanged = { start, end ->
                        state.lastTapTime.value = start
                        state.lastFixTime.value = end
                    },
                    onDateClick = MapScreenAction(state, 1),
                    onDateRangeClick = MapScreenAction(state, 2),
                    onCustomRangeClick = { rangePickerTarget = 1 },
                    onStateClick = { rangePickerTarget = 2 },
                )
            }
        }

        // ---- 右侧控制列 ----
        Column(
            modifier = Modifier.align(Alignment.CenterEnd).padding(end = 12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.End
        ) {
            // The button shows as connected whenever bleCollector holds a value.
            BleDeviceButton(
                isConnected = locationManager.bleCollector.value != null,
                hazeState = hazeState,
                onClick = { ActivityLauncher(context, 2).invoke() }
            )
            // Only the detail button toggles its flag. The config and search buttons only open
            // their overlays, and closing those happens elsewhere.
            MapControlButtons(
                onLocationClick = MapScreenAction(state, 10),
                onConfigClick = { showConfigPanel = true },
                onSearchClick = { showSearch = true },
                onDetailClick = { showDetailPanel = !showDetailPanel },
                hazeState = hazeState
            )
            // Each press adds one to its counter. Consecutive presses are distinct values, so none
            // of them is merged with the one before.
            MapZoomButtons(
                onZoomIn = { zoomInTrigger++ },
                onZoomOut = { zoomOutTrigger++ },
                hazeState = hazeState
            )
            // The toggle shows the same flag that MapContent receives as showLineOrPoints.
            MapLinePointToggleView(
                isShowingLines = state.centered.value,
                onToggle = StateUpdateAction(state, 6),
                mapBlurState = hazeState
            )
            // A click handler built from state and context, not a lambda.
            RunningModeButton(onClick = MapScreenClickHandler2(state, context), modifier = Modifier)
        }

        // ---- 底部：今日面板与记录面板 ----
        MapContentView(
            isSplitScreen = false,
            isPanelExpanded = state.sheetExpanded.value,
            panelStateChanged = { expanded -> state.sheetExpanded.value = expanded },
            locationDataRecorder = locationDataRecorder,
            onFilterSelected = StateUpdateAction(state, 8),
            onLeftButtonClick = { ActivityLauncher(context, 0).invoke() },
            onRightButtonClick = { ActivityLauncher(context, 1).invoke() },
            leftButtonIcon = R.drawable.platte,
            rightButtonIcon = R.drawable.details,
            refreshKey = state.localeRefreshCounter.value,
            dataVersion = state.lastSaveTime.value.toInt(),
            selectedFilter = state.spacing.value,
            hazeState = hazeState,
            onRecorderVisibilityChanged = { recorderVisible = it },
            onTripsLoaded = { tripEntries.value = it },
            onDayTracksLoaded = { tracks -> dailyRawPoints.value = tracks.filterIsInstance<StepDataRealmModel>() },
            openRecorderTrigger = state.lineCount.value,
            closeRecorderTrigger = state.markerSize.value,
            initialTab = 0,
            onStatsChanged = { _, _, _, _, _ -> },
            selectedTimestamp = selectedTimestamp,
            onDateSelected = { selectedTimestamp = it },
            onStayEdit = { _, _ -> },
            onStayDeleted = { },
            onStayMerged = { stay ->
                focusStay = stay.point
                focusStayTrigger++
            },
            staySummaryContent = null,
            modifier = Modifier.align(Alignment.BottomCenter),
            // buildRecorderTracks names each move's track "segment_<startSec>"
            onMoveSelected = { move -> highlightedMoveTrackId = "segment_${move.startSec}" }
        )
        // Re-runs whenever MapContentView delivers new trips or day points. Its results fill
        // recorderTracks and recorderStays, which are passed to MapContent.
        LaunchedEffect(tripEntries.value, dailyRawPoints.value) {
            // The built tracks replace recorderTracks in one assignment through the callback.
            buildRecorderTracks(dailyRawPoints, tripEntries) { recorderTracks = it }
            // Receives tripEntries itself, so it reads the latest list when it runs.
            notifyTripStays({ recorderStays = it }, tripEntries)
        }

        // ---- 点详情 ----
        state.stepDetail.value?.let { step ->
            MapStepDataInfoView(
                model = step,
                onClose = MapScreenAction(state, 11),
                // 查看当天轨迹：切到该点那一天的自定义范围，并关闭点信息面板
                onShowDayLine = { step ->
                    StateUpdateAction(state, 12).invoke(step.dataTime)
                    MapScreenAction(state, 11).invoke()
                },
                onPointSelected = MapScreenCallbacks7(state),
                onDeletePoint = { point ->
                    coroutineScope.launch { deleteTripPoint(context, point, trackDataProvider, state) }
                },
                hazeState = hazeState,
                modifier = Modifier.align(Alignment.BottomCenter)
            )
        }

        // ---- 明细数据面板 ----
        AnimatedVisibility(visible = showDetailPanel, modifier = Modifier.align(Alignment.BottomStart)) {
            // Remembered against state, scope and hazeState, so one content object is reused while
            // the panel animates in and out.
            remember(state, coroutineScope, hazeState) {
                MapScreenAnimatedContent(state, coroutineScope, hazeState)
            }.invoke(this)
        }

        // ---- 配置面板 ----
        if (showConfigPanel) {
            // Tapping the dimmed area outside the panel closes the config overlay.
            Box(Modifier.fillMaxSize().background(androidx.compose.ui.graphics.Color.Black.copy(alpha = 0.2f)).clickable { showConfigPanel = false }) {
                // Each setting reports through StateUpdateAction with its own code, and the new
                // values reach MapContent through the state fields it reads.
                ConfigPanel(
                    modifier = Modifier.align(Alignment.BottomCenter),
                    onClose = { showConfigPanel = false },
                    onMapShowAddressNameChanged = StateUpdateAction(state, 17),
                    onMapShowBuildingsChanged = StateUpdateAction(state, 18),
                    onMapShowPhotoDataChanged = StateUpdateAction(state, 19),
                    onMapDisplayTypeChanged = StateUpdateAction(state, 16),
                    onMapDrawLineColorChanged = StateUpdateAction(state, 23),
                    onMapPhotoColorChanged = StateUpdateAction(state, 24),
                    onMapDrawLineAlphaChanged = StateUpdateAction(state, 20),
                    onMapDrawSpotAlphaChanged = StateUpdateAction(state, 21),
                    onMapDrawLineWidthChanged = StateUpdateAction(state, 22),
                    onMapDrawLineDistanceFilterChanged = StateUpdateAction(state, 25),
                    onMapboxProjectionChanged = StateUpdateAction(state, 28),
                    onMapTypeChanged = StateUpdateAction(state, 27),
                    hazeState = hazeState
                )
            }
        }

        // ---- 地点搜索 ----
        if (showSearch) {
            // The user's position is passed as nullable, so the search can run without a location.
            MapSearchView(
                userLat = currentLocation.value?.latitude,
                userLng = currentLocation.value?.longitude,
                onPoiSelected = { point ->
                    searchTarget = point
                    searchTargetTrigger++
                    showSearch = false
                },
                onClose = { showSearch = false },
                modifier = Modifier.align(Alignment.TopCenter).statusBarsPadding()
            )
        }

        // ---- 跑步模式（会员功能）：开始页、进行中、记录与设置 ----
        com.belsaren.android.footprint.ui.components.runningMode.RunningModeStartView(
            visible = state.vipFeatureVisible.value && !state.hidden.value,
            onExitRequest = {
                // 退出跑步模式：收起面板，关闭记录器与定位的跑步模式，清除会话时间
                state.vipFeatureVisible.value = false
                state.expanded.value = false
                locationDataRecorder.setRunningMode(false)
                locationManager.setRunningMode(false)
                state.lastLoadTime.value = 0L
                state.lastSyncTime.value = 0L
            },
            onStartRunning = { startRunning(state, locationDataRecorder, locationManager, coroutineScope, context) },
            onRecordClick = { showRunningRecords = true },
            onSettingsClick = { showRunningSettings = true },
            onSessionSelected = { start, end ->
                state.lastLoadTime.value = start
                state.lastSyncTime.value = end
                coroutineScope.launch { loadRunningSessionTrack(state, trackDataProvider) }
            },
            selectedRecord = null,
            refreshKey = state.lastSaveTime.value.toInt(),
            modifier = Modifier.align(Alignment.BottomCenter)
        )
        // The active run view exists only while hidden is true. The start view above is shown only
        // while hidden is false.
        if (state.hidden.value) {
            // Pause and countdown are fixed off here. Only the start time and the stop action
            // vary.
            com.belsaren.android.footprint.ui.components.runningMode.RunningActiveView(
                isRunning = state.hidden.value,
                onStopClick = { stopRunning() },
                startTime = state.runningStartTime.value,
                pauseTime = 0L,
                countdownSeconds = 0,
                isCountingDown = false,
                onCountdownFinish = {},
                modifier = Modifier.align(Alignment.BottomCenter)
            )
        }
        // Choosing a session sets the load window first and then loads that window's track in the
        // remembered scope.
        com.belsaren.android.footprint.ui.components.runningMode.RunningRecordSheet(
            visible = showRunningRecords,
            onDismiss = { showRunningRecords = false },
            onSessionClick = { session ->
                showRunningRecords = false
                state.lastLoadTime.value = session.startTime
                state.lastSyncTime.value = session.endTime
                coroutineScope.launch { loadRunningSessionTrack(state, trackDataProvider) }
            },
            onClose = { showRunningRecords = false }
        )
        // The picked color is turned into a hex string before it is stored.
        com.belsaren.android.footprint.ui.components.runningMode.RunningSettingsSheet(
            show = showRunningSettings,
            onDismiss = { showRunningSettings = false },
            onColorChange = { color -> MapScreenCallbacks2(state).invoke(colorToHex(color)) }
        )

        // ---- 自定义范围的日期选择 ----
        if (rangePickerTarget != 0) {
            // Dates are taken in the device's current zone, so the same stored time can show as a
            // different day in another zone.
            val tz = kotlinx.datetime.TimeZone.currentSystemDefault()
            // lastTapTime and lastFixTime are epoch seconds, while the picker reports
            // milliseconds. The two sides are converted with fromEpochSeconds and
            // fromEpochMilliseconds respectively.
            val current = if (rangePickerTarget == 1) state.lastTapTime.value else state.lastFixTime.value
            // Both a choice and a dismissal set rangePickerTarget back to 0, which removes this
            // popup on the next frame.
            DatePickerPopup(
                visible = true,
                selectedDate = kotlinx.datetime.Instant.fromEpochSeconds(current).toLocalDateTime(tz).date,
                anchorRect = androidx.compose.ui.geometry.Rect.Zero,
                onDateSelected = { epochMs ->
                    val date = kotlinx.datetime.Instant.fromEpochMilliseconds(epochMs).toLocalDateTime(tz).date
                    if (rangePickerTarget == 1) MapScreenCallbacks5(state).invoke(date)
                    else MapScreenCallbacks6(state).invoke(date)
                    rangePickerTarget = 0
                },
                onDismiss = { rangePickerTarget = 0 },
                hazeState = hazeState
            )
        }

        // ---- 记录模式 ----
        com.belsaren.android.footprint.ui.components.RecordModeDialog(
            visible = showRecordModeDialog,
            currentMode = state.baseUrl.value,
            onModeSelected = { mode ->
                showRecordModeDialog = false
                MapScreenPointHandler(userManager, state, locationManager, context).invoke(mode)
            },
            onDismiss = { showRecordModeDialog = false },
            onDetail = { ActivityLauncher(context, 7).invoke() }
        )

        // ---- 新功能提示（每个版本一次） ----
        if (state.online.value) {
            // Read only while the prompt is shown, and passed on so the prompt's content can use
            // the clipboard.
            val clipboardManager = androidx.compose.ui.platform.LocalClipboardManager.current
            // The dimmed full-screen box lies above the map and panels while the prompt is open.
            Box(
                Modifier.fillMaxSize().background(androidx.compose.ui.graphics.Color.Black.copy(alpha = 0.4f)),
                contentAlignment = Alignment.Center
            ) {
                // The surface color comes from the current theme, not from a fixed color.
                Column(
                    Modifier.padding(24.dp).background(themeConfig.surface, RoundedCornerShape(20.dp)).padding(16.dp)
                ) {
                    // The dismiss action receives the state, so closing the prompt is recorded
                    // there.
                    Content(
                        contentColor = themeConfig.textColor,
                        context = context,
                        isVip = userManager.isVip2,
                        onDismiss = MapScreenAction(state, 16),
                        clipboardManager = clipboardManager
                    )
                }
            }
        }

        // ---- 分享 ----
        if (state.sensorReady.value) {
            // The total duration runs from the day's first point to its last. For example, 1,000 s
            // to 8,200 s gives 7,200 / 3600 = 2.0 hours. Fewer than two points give 0.0, and an
            // empty list gives a maxAltitude of 0.0.
            ShareDialog(
                bitmap = state.lastError.value,
                onDismiss = MapScreenAction(state, 25),
                points = dailyRawPoints.value,
                stateList = tripEntries.value.filterIsInstance<TripEntry.Stay>().map { it.point },
                totalDistance = state.trackDistance.value,
                maxAltitude = dailyRawPoints.value.maxOfOrNull { it.altitude } ?: 0.0,
                // hours from the day's first point to its last, as the stay summary's card counts them
                totalDuration = dailyRawPoints.value.let { p -> if (p.size < 2) 0.0 else (p.maxOf { it.dataTime } - p.minOf { it.dataTime }) / 3600.0 },
                totalStepCount = dailyRawPoints.value.size,
                endDate = null,
                themeName = null,
                hazeState = hazeState
            )
        }
    }
}

/** 警告行文字：1 缺少定位权限，2 电池优化，4 Wi-Fi 自动暂停 GPS，3 夜间低功耗时段 */
private fun warningTextFor(context: Context, count: Int): String? = when (count) {
    // Codes 3 and 4 are listed in numeric order, which is not the order of the warnings in the
    // KDoc above.
    1 -> context.getString(R.string.map_warning_location_permission)
    2 -> context.getString(R.string.map_warning_battery_optimization)
    3 -> context.getString(R.string.map_warning_night_low_power)
    // Any code outside 1 to 4 falls through to null.
    4 -> context.getString(R.string.map_warning_wifi_gps_paused)
    else -> null
}

/** 警告对应的 ActivityLauncher 模式：权限 → 应用详情，电池 → 电池优化设置，夜间 → 夜间低功耗，Wi-Fi → Wi-Fi 自动 GPS */
private fun warningModeFor(count: Int): Int = when (count) {
    // Must stay in step with warningTextFor. For example, code 2 shows the battery message and
    // opens launcher mode 4.
    1 -> 3
    2 -> 4
    3 -> 5
    // Codes outside 1 to 4 map to 7, the mode the record mode dialog's detail action also uses.
    4 -> 6
    else -> 7
}

/**
 * 地点搜索浮层：输入关键字后由 [runPlaceSearch] 查询（腾讯 WebService，再 OSM Nominatim），
 * 结果列表由 [SearchResultsContent] 显示，选中后把 WGS-84 坐标交给 onPoiSelected。
 */
@Composable
internal fun MapSearchView(
    userLat: Double?,
    userLng: Double?,
    onPoiSelected: (TrackPoint) -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Theme and keyboard are read once per composition and passed to the results list.
    val themeConfig = ThemeProvider.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusRequester = remember { FocusRequester() }
    // The query text lives here, so it persists while the overlay stays open.
    val searchText = remember { mutableStateOf("") }
    val searchResult = remember { mutableStateOf<List<MapPoiInfo>>(emptyList()) }
    // Stays false until the first search, so the results area is empty before any query.
    val hasSearched = remember { mutableStateOf(false) }
    // True only while a query runs. The results are hidden during that time.
    val isSearching = remember { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()
    // Keyed on Unit, so focus and the keyboard are requested once when the overlay opens.
    LaunchedEffect(Unit) { requestFocusAndShowKeyboard(focusRequester, keyboardController) }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(12.dp)
            .background(themeConfig.surface, RoundedCornerShape(16.dp))
            .padding(12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The IME search action and the button launch the same search with the current text.
            OutlinedTextField(
                value = searchText.value,
                onValueChange = { searchText.value = it },
                singleLine = true,
                placeholder = { Text(stringResource(R.string.search_place_hint)) },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = {
                    coroutineScope.launch { runPlaceSearch(userLat, userLng, searchText, searchResult, hasSearched, isSearching) }
                }),
                modifier = Modifier.weight(1f).focusRequester(focusRequester)
            )
            Spacer(Modifier.width(8.dp))
            // Each tap launches a new search in the remembered scope. Earlier searches are not
            // cancelled.
            TextButton(onClick = {
                coroutineScope.launch { runPlaceSearch(userLat, userLng, searchText, searchResult, hasSearched, isSearching) }
            }) { Text(stringResource(R.string.search_place_button)) }
        }
        Spacer(Modifier.height(8.dp))
        // Results show only after at least one search has finished. An empty result list is still
        // handed to SearchResultsContent.
        if (hasSearched.value && !isSearching.value) {
            SearchResultsContent(
                keyboardController = keyboardController,
                onPoiSelected = onPoiSelected,
                onClose = onClose,
                themeConfig = themeConfig,
                searchResult = searchResult
            )
        }
    }
}
