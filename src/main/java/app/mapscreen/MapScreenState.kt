/*
 * Holds the map screen's UI state as a flat set of Compose MutableState fields, so any composable
 * that reads a field's value is recomposed when that value is written. Many fields take their
 * starting value from PrefsStore.sharedInstance rather than from a literal, and each of those
 * prefs is read once, when the object is constructed; later pref changes do not show up here until
 * something writes the field. The get and set functions at the end only wrap .value, for callers
 * that prefer calls to field access. No initializer refers to another field and no function here
 * updates two fields together, so callers must keep related fields in step, such as a load Job and
 * its task id.
 */
package app.mapscreen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.belsaren.android.footprint.model.StepDataRealmModel
import android.graphics.Bitmap
import app.prefs.PrefsStore
import com.belsaren.android.footprint.ui.components.mapScreen.MapLayerModel
import com.belsaren.android.footprint.ui.components.mapScreen.TrackUtils
import geo.TrackPoint
import kotlinx.coroutines.Job
import kotlinx.datetime.LocalDate

class MapScreenState {
    /**
     * Most Int fields start at 0. The exceptions are spacing at 2, highlightIndex at -1 and
     * refreshInterval at 600.
     */
    @JvmField val selectedIndex: MutableState<Int> = mutableStateOf(0)
    @JvmField val spacing: MutableState<Int> = mutableStateOf(2)
    @JvmField val paused: MutableState<Boolean> = mutableStateOf(false)
    @JvmField val count: MutableState<Int> = mutableStateOf(0)
    @JvmField val tracking: MutableState<Boolean> = mutableStateOf(false)
    /**
     * Seeded from the pref mapDisplayType. From here on, each pref-seeded initializer touches
     * PrefsStore.sharedInstance inside the constructor, so that instance must be reachable when
     * this class is built.
     */
    @JvmField val tileSize: MutableState<Int> = mutableStateOf(PrefsStore.sharedInstance.mapDisplayType)
    @JvmField val showCompass: MutableState<Boolean> = mutableStateOf(PrefsStore.sharedInstance.mapShowAddressName)
    @JvmField val metric: MutableState<Boolean> = mutableStateOf(PrefsStore.sharedInstance.mapShowBuildings)
    @JvmField val nightMode: MutableState<Boolean> = mutableStateOf(PrefsStore.sharedInstance.mapShowBaseMap)
    @JvmField val satellite: MutableState<Boolean> = mutableStateOf(PrefsStore.sharedInstance.mapShowPhotoData)
    @JvmField val sessionToken: MutableState<String> = mutableStateOf(PrefsStore.sharedInstance.mapboxProjectionType)
    /**
     * latitude and longitude start from the line and spot alpha prefs, not from any location
     * value. getLatitude and getLongitude return whatever was last written.
     */
    @JvmField val latitude: MutableState<Double> = mutableStateOf(PrefsStore.sharedInstance.mapDrawLineAlpha)
    @JvmField val longitude: MutableState<Double> = mutableStateOf(PrefsStore.sharedInstance.mapDrawSpotAlpha)
    /**
     * maxZoom starts from mapDrawLineWidth and minZoom from mapDrawLineDistanceFilter, so nothing
     * here ensures that minZoom is no greater than maxZoom.
     */
    @JvmField val maxZoom: MutableState<Int> = mutableStateOf(PrefsStore.sharedInstance.mapDrawLineWidth)
    @JvmField val tileUrl: MutableState<String> = mutableStateOf(PrefsStore.sharedInstance.mapDrawLineColor)
    @JvmField val mapStyleUrl: MutableState<String> = mutableStateOf(PrefsStore.sharedInstance.mapPhotoColor)
    @JvmField val offline: MutableState<Boolean> = mutableStateOf(PrefsStore.sharedInstance.mapUseInternationalMap)
    @JvmField val minZoom: MutableState<Int> = mutableStateOf(PrefsStore.sharedInstance.mapDrawLineDistanceFilter)
    @JvmField val followUser: MutableState<Boolean> = mutableStateOf(PrefsStore.sharedInstance.mapShowShadow)
    /**
     * Holds a mutable ArrayList. Adding to or removing from it in place leaves the state's value
     * the same object, so readers are not recomposed; assign a new, different list, for example
     * through setPathPoints, to notify them. The type is nullable, but the field starts as an
     * empty list rather than null, so readers must handle both cases.
     */
    @JvmField val pathPoints: MutableState<ArrayList<TrackPoint>?> = mutableStateOf(ArrayList())
    @JvmField val routeSegments: MutableState<List<List<TrackPoint>>> = mutableStateOf(emptyList())
    @JvmField val pageIndex: MutableState<Int> = mutableStateOf(0)
    @JvmField val pendingZoom: MutableState<Int> = mutableStateOf(0)
    @JvmField val highlightIndex: MutableState<Int> = mutableStateOf(-1)
    /** The multi-day track grouped by day (filters 1 and 4), drawn as multiDayTrackSegments. */
    @JvmField val mapType: MutableState<Map<String, List<List<TrackPoint>>>> = mutableStateOf(emptyMap())
    @JvmField val zIndex: MutableState<Int> = mutableStateOf(0)
    /**
     * Replaced as a whole through setMarkers. The default policy of mutableStateOf compares values
     * with equals, so writing a map equal to the current one notifies no reader.
     */
    @JvmField val markers: MutableState<Map<String, Int>> = mutableStateOf(emptyMap())
    /**
     * Starts at SCALE_MODE and changes only through setAnimationType or a direct write.
     */
    @JvmField val animationType: MutableState<TrackUtils.DrawPointAnimationType> =
        mutableStateOf(TrackUtils.DrawPointAnimationType.SCALE_MODE)
    @JvmField val loadingRoute: MutableState<Boolean> = mutableStateOf(false)
    @JvmField val zoomFactor: MutableState<Double> = mutableStateOf(0.0)
    @JvmField val headingDelta: MutableState<Double> = mutableStateOf(0.0)
    @JvmField val markerCount: MutableState<Int> = mutableStateOf(0)
    @JvmField val frameIndex: MutableState<Int> = mutableStateOf(0)
    @JvmField val frameCount: MutableState<Int> = mutableStateOf(0)
    @JvmField val columnIndex: MutableState<Int> = mutableStateOf(0)
    @JvmField val hasRoute: MutableState<Boolean> = mutableStateOf(false)
    @JvmField val clusterEnabled: MutableState<Boolean> = mutableStateOf(false)
    @JvmField val selected: MutableState<Boolean> = mutableStateOf(false)
    @JvmField val bearing: MutableState<Double> = mutableStateOf(0.0)
    @JvmField val tilt: MutableState<Double> = mutableStateOf(0.0)
    @JvmField val scaleIndex: MutableState<Int> = mutableStateOf(0)
    @JvmField val dragging: MutableState<Boolean> = mutableStateOf(false)
    /**
     * Seeded from the pref showLineOrPoints, while the booleans around it start false.
     */
    @JvmField val centered: MutableState<Boolean> = mutableStateOf(PrefsStore.sharedInstance.showLineOrPoints)
    /**
     * enabled and uiEnabled are the only booleans here that start true without coming from a pref.
     */
    @JvmField val enabled: MutableState<Boolean> = mutableStateOf(true)
    @JvmField val hasTrack: MutableState<Boolean> = mutableStateOf(false)
    @JvmField val lineCount: MutableState<Int> = mutableStateOf(0)
    @JvmField val busy: MutableState<Boolean> = mutableStateOf(false)
    @JvmField val trafficEnabled: MutableState<Boolean> = mutableStateOf(false)
    @JvmField val hasLocation: MutableState<Boolean> = mutableStateOf(false)
    @JvmField val sensorReady: MutableState<Boolean> = mutableStateOf(false)
    /**
     * Typed Any?, so a reader must cast the stored value back. A wrong cast fails where it is
     * read, not when it is stored. overlays, overlayItems, entries and touch are untyped in the
     * same way.
     */
    @JvmField val snapshotCache: MutableState<Any?> = mutableStateOf(null)
    @JvmField val buffering: MutableState<Boolean> = mutableStateOf(false)
    @JvmField val overlays: MutableState<List<Any>> = mutableStateOf(emptyList())
    @JvmField val legend: MutableState<List<String>> = mutableStateOf(emptyList())
    @JvmField val dragDistance: MutableState<Double> = mutableStateOf(0.0)
    @JvmField val speedFactor: MutableState<Double> = mutableStateOf(0.0)
    @JvmField val smoothing: MutableState<Double> = mutableStateOf(0.0)
    @JvmField val gridSize: MutableState<Int> = mutableStateOf(0)
    /**
     * Starts null. A reader must handle the null case before using the kotlinx.datetime LocalDate.
     */
    @JvmField val activeRoute: MutableState<LocalDate?> = mutableStateOf(null)
    @JvmField val lastTapTime: MutableState<Long> = mutableStateOf(0L)
    @JvmField val lastFixTime: MutableState<Long> = mutableStateOf(0L)
    /**
     * Starts at MapLayerModel.MONTH. getTimeRange reads it, but there is no set function, so a
     * change writes the field directly.
     */
    @JvmField val timeRange: MutableState<MapLayerModel> = mutableStateOf(MapLayerModel.MONTH)
    @JvmField val autoFollow: MutableState<Boolean> = mutableStateOf(false)
    @JvmField val mapReady: MutableState<Boolean> = mutableStateOf(false)
    /**
     * fixedStep, previewStep, focusStep, stepDetail and nextStep all start null. The last three
     * have set functions that accept null, so they can be cleared through those functions.
     */
    @JvmField val fixedStep: MutableState<StepDataRealmModel?> = mutableStateOf(null)
    @JvmField val previewStep: MutableState<StepDataRealmModel?> = mutableStateOf(null)
    @JvmField val locked: MutableState<Boolean> = mutableStateOf(false)
    @JvmField val focusStep: MutableState<StepDataRealmModel?> = mutableStateOf(null)
    @JvmField val history: MutableState<List<TrackPoint>> = mutableStateOf(emptyList())
    @JvmField val tickCount: MutableState<Int> = mutableStateOf(0)
    @JvmField val routeInfo: MutableState<TrackPoint?> = mutableStateOf(null)
    @JvmField val stepDetail: MutableState<StepDataRealmModel?> = mutableStateOf(null)
    @JvmField val nearbySteps: MutableState<List<StepDataRealmModel>> = mutableStateOf(emptyList())
    @JvmField val refreshInterval: MutableState<Int> = mutableStateOf(600)
    @JvmField val filteredSteps: MutableState<List<StepDataRealmModel>> = mutableStateOf(emptyList())
    @JvmField val routeList: MutableState<List<StepDataRealmModel>> = mutableStateOf(emptyList())
    @JvmField val drawing: MutableState<Boolean> = mutableStateOf(false)
    /**
     * A Set<Any>, so membership depends on each element's own equals. Elements of different types
     * that are never equal can sit side by side.
     */
    @JvmField val selectedKeys: MutableState<Set<Any>> = mutableStateOf(emptySet())
    @JvmField val nextStep: MutableState<StepDataRealmModel?> = mutableStateOf(null)
    @JvmField val infoVisible: MutableState<Boolean> = mutableStateOf(false)
    @JvmField val pageSize: MutableState<Int> = mutableStateOf(0)
    @JvmField val shouldRetry: MutableState<Boolean> = mutableStateOf(false)
    @JvmField val nearestPoint: MutableState<TrackPoint?> = mutableStateOf(null)
    @JvmField val keepScreenOn: MutableState<Boolean> = mutableStateOf(false)
    @JvmField val steps: MutableState<List<StepDataRealmModel>> = mutableStateOf(emptyList())
    @JvmField val colorIndex: MutableState<Int> = mutableStateOf(0)
    @JvmField val dragTarget: MutableState<TrackPoint?> = mutableStateOf(null)
    @JvmField val startTime: MutableState<Long> = mutableStateOf(0L)
    @JvmField val tapTarget: MutableState<TrackPoint?> = mutableStateOf(null)
    @JvmField val pressedPoint: MutableState<TrackPoint?> = mutableStateOf(null)
    @JvmField val segments: MutableState<List<List<TrackPoint>>> = mutableStateOf(emptyList())
    @JvmField val zoomLevel: MutableState<Int> = mutableStateOf(0)
    @JvmField val markerSize: MutableState<Int> = mutableStateOf(0)
    @JvmField val touch: MutableState<Any?> = mutableStateOf(null)
    /** The first day that has data. */
    @JvmField val pendingQuery: MutableState<LocalDate?> = mutableStateOf(null)
    /**
     * Holds a callback and starts null, so callers must invoke it null-safely, for example with
     * onAction.value?.invoke(). setOnAction replaces it or clears it with null.
     */
    @JvmField val onAction: MutableState<(() -> Unit)?> = mutableStateOf(null)
    @JvmField val lastUpdateTime: MutableState<Long> = mutableStateOf(0L)
    @JvmField val rotation: MutableState<Double> = mutableStateOf(0.0)
    @JvmField val accuracy: MutableState<Double> = mutableStateOf(0.0)
    /**
     * Starts at NORMAL_VIEWPORT and has no set function here.
     */
    @JvmField val loadingStrategy: MutableState<TrackUtils.LifetimeLoadingStrategy> =
        mutableStateOf(TrackUtils.LifetimeLoadingStrategy.NORMAL_VIEWPORT)
    /** The running data load (lifetime and viewport loads); cancelled before a new one starts. */
    @JvmField val dataSource: MutableState<Job?> = mutableStateOf(null)
    @JvmField val lastSaveTime: MutableState<Long> = mutableStateOf(0L)
    @JvmField val lastRenderTime: MutableState<Long> = mutableStateOf(0L)
    @JvmField val hidden: MutableState<Boolean> = mutableStateOf(false)
    @JvmField val bottomSheetOpen: MutableState<Boolean> = mutableStateOf(false)
    @JvmField val dialogOpen: MutableState<Boolean> = mutableStateOf(false)
    @JvmField val startMillis: MutableState<Long> = mutableStateOf(0L)
    @JvmField val lastRefreshTime: MutableState<Long> = mutableStateOf(0L)
    @JvmField val retryCount: MutableState<Int> = mutableStateOf(0)
    @JvmField val lastLoadTime: MutableState<Long> = mutableStateOf(0L)
    @JvmField val lastSyncTime: MutableState<Long> = mutableStateOf(0L)
    @JvmField val uiEnabled: MutableState<Boolean> = mutableStateOf(true)
    @JvmField val saveAttempts: MutableState<Int> = mutableStateOf(0)
    /**
     * A nullable String seeded from the pref runningTrackColor. getTitle returns it as it is,
     * including null.
     */
    @JvmField val title: MutableState<String?> = mutableStateOf(PrefsStore.sharedInstance.runningTrackColor)
    /** The record mode (pref runningModel): 0 normal, 1 high-power, 2 power-saving. */
    @JvmField val baseUrl: MutableState<Int> = mutableStateOf(PrefsStore.sharedInstance.runningModel)
    @JvmField val expanded: MutableState<Boolean> = mutableStateOf(false)
    @JvmField val compact: MutableState<Boolean> = mutableStateOf(false)
    @JvmField val visible: MutableState<Boolean> = mutableStateOf(false)
    /**
     * alpha starts at 0.5f, while scale further down starts at 0f.
     */
    @JvmField val alpha: MutableState<Float> = mutableStateOf(0.5f)
    @JvmField val pendingCount: MutableState<Int> = mutableStateOf(0)
    @JvmField val overlayItems: MutableState<List<Any>> = mutableStateOf(emptyList())
    @JvmField val entries: MutableState<List<Any>> = mutableStateOf(emptyList())
    @JvmField val loadCount: MutableState<Int> = mutableStateOf(0)
    @JvmField val hiddenLayers: MutableState<List<String>> = mutableStateOf(emptyList())
    @JvmField val errorMessage: MutableState<String?> = mutableStateOf(null)
    @JvmField val statusMessage: MutableState<String?> = mutableStateOf(null)
    /**
     * The bounding box and centre fields all start at 0.0. They are independent Doubles with no
     * check that a minimum stays at or below its maximum.
     */
    @JvmField val minLat: MutableState<Double> = mutableStateOf(0.0)
    @JvmField val maxLat: MutableState<Double> = mutableStateOf(0.0)
    @JvmField val minLon: MutableState<Double> = mutableStateOf(0.0)
    @JvmField val maxLon: MutableState<Double> = mutableStateOf(0.0)
    @JvmField val centerLat: MutableState<Double> = mutableStateOf(0.0)
    @JvmField val centerLon: MutableState<Double> = mutableStateOf(0.0)
    @JvmField val retryAttempts: MutableState<Int> = mutableStateOf(0)
    @JvmField val refreshing: MutableState<Boolean> = mutableStateOf(false)
    @JvmField val online: MutableState<Boolean> = mutableStateOf(false)
    @JvmField val scale: MutableState<Float> = mutableStateOf(0f)
    @JvmField val panX: MutableState<Double> = mutableStateOf(0.0)
    @JvmField val panY: MutableState<Double> = mutableStateOf(0.0)

    /** dataTime of each point picked in the detail panel's multi-select. */
    @JvmField val zoomLock: MutableState<Set<Long>> = mutableStateOf(emptySet())
    /** End of the custom range in epoch seconds; startTime is its start. */
    @JvmField val endTime: MutableState<Long> = mutableStateOf(0L)
    /**
     * Unlike startTime and endTime, which start at 0L, these two start null. setRangeStart and
     * setRangeEnd take a non-null Long, so setting either back to null means writing the field
     * directly.
     */
    @JvmField val rangeStart: MutableState<Long?> = mutableStateOf(null)
    @JvmField val rangeEnd: MutableState<Long?> = mutableStateOf(null)
    /** Lifetime view, loaded by viewport: the id of the newest load, its points and what it covered. */
    @JvmField val viewportTaskId: MutableState<Long> = mutableStateOf(0L)
    /**
     * Replaced as a whole list. Because values are compared with equals, a new list equal to the
     * old one does not recompose readers; lifetimeUpdateCount is a separate Int that changes only
     * when written.
     */
    @JvmField val lifetimePoints: MutableState<List<TrackPoint>> = mutableStateOf(emptyList())
    @JvmField val lifetimeUpdateCount: MutableState<Int> = mutableStateOf(0)
    /**
     * loadedTaskId is an Int, while viewportTaskId above is a Long, so comparing the two needs a
     * conversion.
     */
    @JvmField val loadedTaskId: MutableState<Int> = mutableStateOf(0)
    /**
     * Two nested coordinate pairs. The field starts null, so any comparison with the current
     * viewport must handle null first.
     */
    @JvmField val loadedBounds: MutableState<Pair<Pair<Double, Double>, Pair<Double, Double>>?> = mutableStateOf(null)
    /**
     * A Double, while zoomLevel is an Int, so comparing them converts zoomLevel.
     */
    @JvmField val loadedZoomLevel: MutableState<Double> = mutableStateOf(0.0)
    /** The photo viewport last loaded, like loadedBounds. */
    @JvmField val photoLoadedBounds: MutableState<Pair<Pair<Double, Double>, Pair<Double, Double>>?> = mutableStateOf(null)
    /**
     * Storing a Job here neither starts, cancels nor joins it; the holder keeps only the
     * reference, and the same is true of photoLoadJob.
     */
    @JvmField val viewportLoadJob: MutableState<Job?> = mutableStateOf(null)
    @JvmField val viewportLoadStatus: MutableState<String?> = mutableStateOf(null)
    /**
     * A deferred action that starts null, like pendingPhotoUpdate. It has to be invoked
     * null-safely.
     */
    @JvmField val pendingViewportUpdate: MutableState<(() -> Unit)?> = mutableStateOf(null)
    /** Photo points, loaded the same way. */
    @JvmField val photoTaskId: MutableState<Long> = mutableStateOf(0L)
    @JvmField val photoPoints: MutableState<List<TrackPoint>> = mutableStateOf(emptyList())
    @JvmField val photoLoadJob: MutableState<Job?> = mutableStateOf(null)
    @JvmField val pendingPhotoUpdate: MutableState<(() -> Unit)?> = mutableStateOf(null)
    @JvmField val visibleSteps: MutableState<Int> = mutableStateOf(0)
    @JvmField val latLngList: MutableState<List<TrackPoint>> = mutableStateOf(emptyList())
    @JvmField val trackDistance: MutableState<Double> = mutableStateOf(0.0)
    /** The data card's average speed (km/h), set with trackDistance. */
    @JvmField val avgSpeed: MutableState<Double> = mutableStateOf(0.0)
    /** Panels and sheets the resume handler closes. */
    @JvmField val showMenu: MutableState<Boolean> = mutableStateOf(false)
    @JvmField val showLayers: MutableState<Boolean> = mutableStateOf(false)
    @JvmField val showShare: MutableState<Boolean> = mutableStateOf(false)
    @JvmField val showStats: MutableState<Boolean> = mutableStateOf(false)
    @JvmField val showSearch: MutableState<Boolean> = mutableStateOf(false)
    @JvmField val showFilter: MutableState<Boolean> = mutableStateOf(false)
    @JvmField val showTimeline: MutableState<Boolean> = mutableStateOf(false)
    @JvmField val showTrackInfo: MutableState<Boolean> = mutableStateOf(false)
    @JvmField val showPhotoInfo: MutableState<Boolean> = mutableStateOf(false)
    @JvmField val showRoute: MutableState<Boolean> = mutableStateOf(false)
    @JvmField val sheetExpanded: MutableState<Boolean> = mutableStateOf(false)
    /**
     * The selection fields start null: one step model, one track list, one photo point, a time
     * pair and a segment id. Nothing here clears one when another is set.
     */
    @JvmField val selectedPoint: MutableState<StepDataRealmModel?> = mutableStateOf(null)
    @JvmField val selectedTrack: MutableState<List<TrackPoint>?> = mutableStateOf(null)
    @JvmField val selectedPhoto: MutableState<TrackPoint?> = mutableStateOf(null)
    @JvmField val selectedRange: MutableState<Pair<Long, Long>?> = mutableStateOf(null)
    @JvmField val selectedSegmentId: MutableState<String?> = mutableStateOf(null)
    @JvmField val visibleTracks: MutableState<List<TrackPoint>> = mutableStateOf(emptyList())
    @JvmField val visiblePhotos: MutableState<Set<TrackPoint>> = mutableStateOf(emptySet())
    @JvmField val isPlaying: MutableState<Boolean> = mutableStateOf(false)
    @JvmField val autoCenter: MutableState<Boolean> = mutableStateOf(false)
    /**
     * Version counters that start at 0. A reader sees a change only when the written value differs
     * from the current one, so bump the counter to a new number; writing the same number back
     * notifies no one.
     */
    @JvmField val requestsVersion: MutableState<Int> = mutableStateOf(0)
    @JvmField val refreshVersion: MutableState<Int> = mutableStateOf(0)
    @JvmField val localeRefreshCounter: MutableState<Int> = mutableStateOf(0)
    /** The last map snapshot, handed to the share dialog. */
    @JvmField val lastError: MutableState<Bitmap?> = mutableStateOf(null)
    /** The new-feature notice. */
    @JvmField val noticeVisible: MutableState<Boolean> = mutableStateOf(false)
    /**
     * Starts false like the notice above and has no function here; it is changed through the
     * field.
     */
    @JvmField val vipFeatureVisible: MutableState<Boolean> = mutableStateOf(false)
    /** Running mode, restored from prefs current_running_session_id and running_start_time. */
    @JvmField val runningSessionId: MutableState<Long> = mutableStateOf(PrefsStore.sharedInstance.currentRunningSessionId)
    /**
     * Read from prefs once, at construction, like runningSessionId. Writing this field does not
     * write the pref back.
     */
    @JvmField val runningStartTime: MutableState<Long> = mutableStateOf(PrefsStore.sharedInstance.runningStartTime)
    @JvmField val expandedState: MutableState<Boolean> = mutableStateOf(false)
    /** Pref running_auto_exit: stop a run when the device goes idle. */
    @JvmField val autoStop: MutableState<Boolean> = mutableStateOf(PrefsStore.sharedInstance.runningAutoExit)

    /**
     * Each get function returns the holder's current value. Called during composition, it records
     * a read just as reading .value would, so the caller is recomposed on the next change.
     */
    fun getSessionToken() = sessionToken.value
    fun getLatitude() = latitude.value
    fun getLongitude() = longitude.value
    fun getZIndex() = zIndex.value
    fun getMarkers() = markers.value
    fun getRouteList() = routeList.value
    fun getCount() = count.value
    fun getFilteredSteps() = filteredSteps.value
    fun getLoadingRoute() = loadingRoute.value
    fun getMaxLat() = maxLat.value
    fun getEntries() = entries.value
    fun getOverlayItems() = overlayItems.value
    fun getSelectedIndex() = selectedIndex.value
    fun getUiEnabled() = uiEnabled.value
    fun getLastSyncTime() = lastSyncTime.value
    fun getLastLoadTime() = lastLoadTime.value
    fun getLastRefreshTime() = lastRefreshTime.value
    fun getTitle() = title.value
    fun getBearing() = bearing.value
    fun getTilt() = tilt.value
    fun getRouteInfo() = routeInfo.value
    fun getNearbySteps() = nearbySteps.value
    fun getSpacing() = spacing.value
    fun getClusterEnabled() = clusterEnabled.value
    fun getMapReady() = mapReady.value
    fun getLocked() = locked.value
    fun getOnline() = online.value
    fun getHasLocation() = hasLocation.value
    fun getDataSource() = dataSource.value
    fun getDialogOpen() = dialogOpen.value
    fun getBottomSheetOpen() = bottomSheetOpen.value
    fun getLastSaveTime() = lastSaveTime.value
    fun getStartTime() = startTime.value
    fun getSelected() = selected.value
    fun getLastFixTime() = lastFixTime.value
    fun getSensorReady() = sensorReady.value
    fun getLastTapTime() = lastTapTime.value
    fun getAutoFollow() = autoFollow.value
    fun getTimeRange() = timeRange.value
    fun getBuffering() = buffering.value
    fun getRefreshInterval() = refreshInterval.value
    fun getInfoVisible() = infoVisible.value
    fun getHistory() = history.value
    fun getPageIndex() = pageIndex.value
    fun getTickCount() = tickCount.value
    /**
     * Declared as List<TrackPoint>?, so the caller gets the same ArrayList instance through a
     * read-only type, with no copy made. It returns null only if null was stored.
     */
    fun getPathPoints(): List<TrackPoint>? = pathPoints.value
    fun getCenterLat() = centerLat.value
    fun getRouteSegments() = routeSegments.value
    fun getCenterLon() = centerLon.value
    fun getActiveRoute() = activeRoute.value
    fun getErrorMessage() = errorMessage.value
    fun getSpeedFactor() = speedFactor.value
    fun getStatusMessage() = statusMessage.value
    fun getOverlays() = overlays.value
    fun getZoomLevel() = zoomLevel.value
    fun getLegend() = legend.value
    fun getAccuracy() = accuracy.value
    fun getDragDistance() = dragDistance.value
    fun getLastUpdateTime() = lastUpdateTime.value
    fun getSmoothing() = smoothing.value
    fun getTileSize() = tileSize.value
    fun getGridSize() = gridSize.value
    fun getOffline() = offline.value
    fun getMinZoom() = minZoom.value
    fun getTrafficEnabled() = trafficEnabled.value
    fun getMaxZoom() = maxZoom.value
    fun getExpanded() = expanded.value
    fun getTracking() = tracking.value
    fun getMapStyleUrl() = mapStyleUrl.value
    fun getVisible() = visible.value
    fun getShowCompass() = showCompass.value
    fun getHidden() = hidden.value
    fun getNightMode() = nightMode.value
    fun getMetric() = metric.value
    fun getSatellite() = satellite.value

    /**
     * Each set function assigns .value. Under the default equality policy, writing a value equal
     * to the current one leaves readers untouched.
     */
    fun setLastFixTime(value: Long) { lastFixTime.value = value }
    fun setLastTapTime(value: Long) { lastTapTime.value = value }
    fun setAnimationType(value: TrackUtils.DrawPointAnimationType) { animationType.value = value }
    fun setKeepScreenOn(value: Boolean) { keepScreenOn.value = value }
    fun setMarkers(value: Map<String, Int>) { markers.value = value }
    fun setRouteList(value: List<StepDataRealmModel>) { routeList.value = value }
    fun setOnAction(value: (() -> Unit)?) { onAction.value = value }
    fun setRouteInfo(value: TrackPoint?) { routeInfo.value = value }
    fun setStepDetail(value: StepDataRealmModel?) { stepDetail.value = value }
    fun setDragging(value: Boolean) { dragging.value = value }
    fun setClusterEnabled(value: Boolean) { clusterEnabled.value = value }
    fun setLocked(value: Boolean) { locked.value = value }
    fun setNextStep(value: StepDataRealmModel?) { nextStep.value = value }
    fun setPageIndex(value: Int) { pageIndex.value = value }
    /**
     * Notifies readers only when the new list differs from the stored one by equals. Passing the
     * same list after changing it in place therefore notifies no one.
     */
    fun setPathPoints(value: ArrayList<TrackPoint>?) { pathPoints.value = value }
    /**
     * Only replaces the stored reference. A Job stored earlier keeps running unless the caller
     * cancels it before calling this.
     */
    fun setDataSource(value: Job?) { dataSource.value = value }
    fun setLastSaveTime(value: Long) { lastSaveTime.value = value }
    fun setFocusStep(value: StepDataRealmModel?) { focusStep.value = value }
    /**
     * Both range setters take a non-null Long, so neither can set its nullable field back to null.
     */
    fun setRangeStart(value: Long) { rangeStart.value = value }
    fun setRangeEnd(value: Long) { rangeEnd.value = value }
}
