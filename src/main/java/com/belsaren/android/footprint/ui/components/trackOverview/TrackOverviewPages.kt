/*
 * Builds the track overview screens from the recorded step points: per-range statistics, distances
 * by transport mode, and the Compose pages that show them. collectTrackStats reads one date
 * range's points from Realm and sums haversine segment lengths. It thins the map points, using
 * LifetimeDataLoader for the overview range, and ranks cities and time buckets. It then writes
 * every page state and a TrackOverviewCacheData entry on the main thread. loadAllMapData
 * separately totals distance per range and transport mode into TransportDistance rows, which
 * CarbonEmissionsPage filters by the selected range. Range indices 0, 1 and 2 mean recent month,
 * recent year and overview throughout, matching the chip order in DateRangeChips.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.Manager.UserManager
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.model.StepDataRealmModel
import com.belsaren.android.footprint.ui.components.VipSubscriptionActivity
import com.belsaren.android.footprint.ui.components.mapScreen.TransportMode
import com.belsaren.android.footprint.ui.components.runningMode.screenAwakeEffect
import com.mapbox.geojson.Point
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.plugin.annotation.annotations
import com.mapbox.maps.plugin.annotation.generated.CircleAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.createCircleAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.createPolylineAnnotationManager
import geo.TrackPoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import theme.TrackAccentColor
import java.text.DecimalFormat
import java.util.Calendar
import java.util.Locale

/**
 * One date range's statistics, kept per range index so switching back shows them at once.
 */
data class TrackOverviewCacheData(
    val trackPointCount: Long,
    val trackDistance: Double,
    val averagePointsPerDay: Double,
    val averageDistancePerDay: Double,
    val trackPoints: List<TrackPoint>,
    val visitedCities: List<String>,
    val visitedCitiesCount: Int,
    val cityLabels: List<CityTagItem>,
    val cityDataWithCounts: List<CityTrackingData>,
    val cityDataWithDayCounts: List<CityDataItem>,
    val cityCloudItems: List<CityItem>,
    val timeRankingData: List<Pair<String, Int>>,
    val mapDataSourceVersion: Int
)

/** Distance travelled in one transport mode (TransportMode ordinal, -1 unknown) within a date range. */
data class TransportDistance(val rangeIndex: Int, val mode: Int, val meters: Double)

/**
 * Seconds in a day (86,400), because dataTime values are compared as epoch seconds everywhere in
 * this file.
 */
private const val DAY_SECONDS = 24L * 60 * 60

/** Start (epoch seconds) of date range 0 (30 days) and 1 (365 days); range 2 has no start. */
internal fun rangeStartSeconds(rangeIndex: Int, nowSeconds: Long): Long = when (rangeIndex) {
    // For example, a now of 10,000,000 gives 10,000,000 - 2,592,000 = 7,408,000.
    0 -> nowSeconds - 30 * DAY_SECONDS
    // 365 days is 31,536,000 seconds. The overview's Long.MIN_VALUE start lets every dataTime pass
    // a `dataTime >= start` test, so range 2 counts every segment.
    1 -> nowSeconds - 365 * DAY_SECONDS
    else -> Long.MIN_VALUE
}

/**
 * Haversine great-circle distance in metres on a sphere of radius 6,371,000 m. Swapping a and b
 * gives the same result. Two points 0.001 degrees of latitude apart come out at about 111 m.
 */
internal fun segmentMeters(a: StepDataRealmModel, b: StepDataRealmModel): Double {
    val dLat = Math.toRadians(b.latitude - a.latitude)
    val dLon = Math.toRadians(b.longitude - a.longitude)
    // h is the haversine of the central angle. The atan2 form below turns it into the angle in
    // radians, which is then scaled by the radius.
    val h = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
        Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) *
        Math.sin(dLon / 2) * Math.sin(dLon / 2)
    return 6371000.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h))
}

/**
 * Distances by transport mode for all three date ranges, read once from every recorded point.
 * Each segment counts for the mode of the point it ends at.
 */
suspend fun loadAllMapData(context: Context, allMapData: MutableState<List<TransportDistance>>) {
    // The Realm read and the distance sums run on the IO dispatcher. The state is written
    // afterwards, in the caller's context.
    val result = withContext(Dispatchers.IO) {
        try {
            // Sorting by dataTime makes each consecutive pair a real step in time, so the segment
            // lengths add up to a path length.
            val points = RealmModelManager.getInstance(context).getAllDataPointsSimple().sortedBy { it.dataTime }
            // Milliseconds divided by 1000 give seconds, the unit rangeStartSeconds and dataTime
            // use.
            val now = System.currentTimeMillis() / 1000
            // Keyed by (range index, transportWay). Each key collects the metres of every segment
            // in that range and mode.
            val totals = HashMap<Pair<Int, Int>, Double>()
            // Starts at 1 so each point pairs with the one before it. With zero or one point there
            // is no segment and the result is an empty list.
            for (i in 1 until points.size) {
                val meters = segmentMeters(points[i - 1], points[i])
                // Each segment is attributed to its end point, which supplies both the transport
                // mode and the time checked against each range.
                val point = points[i]
                for (range in 0..2) {
                    // One segment can count in several ranges. A point 40 days old adds its
                    // segment to ranges 1 and 2 but not 0, and range 2 takes every segment.
                    if (point.dataTime >= rangeStartSeconds(range, now)) {
                        val key = Pair(range, point.transportWay)
                        totals[key] = (totals[key] ?: 0.0) + meters
                    }
                }
            }
            // Rows are ordered by range index, then by metres descending, so CarbonEmissionsPage
            // lists the longest distances first within a range.
            totals.map { (key, meters) -> TransportDistance(key.first, key.second, meters) }
                .sortedWith(compareBy({ it.rangeIndex }, { -it.meters }))
        } catch (e: Exception) {
            // Any failure leaves an empty list, so the carbon page then shows zero totals and no
            // mode rows.
            println("TrackOverview: 交通方式里程加载失败: ${e.message}")
            emptyList()
        }
    }
    allMapData.value = result
}

/**
 * Buckets a point for the time ranking: day keys for range 0, month keys for range 1 and year keys
 * otherwise. It reads the default time zone through Calendar.
 */
private fun timeKey(dataTime: Long, rangeIndex: Int): String {
    val cal = Calendar.getInstance()
    // dataTime is in seconds, and Calendar takes milliseconds.
    cal.timeInMillis = dataTime * 1000
    val year = cal.get(Calendar.YEAR)
    // Calendar.MONTH is zero-based, so 1 is added to get the usual 1 to 12.
    val month = cal.get(Calendar.MONTH) + 1
    val day = cal.get(Calendar.DAY_OF_MONTH)
    return when (rangeIndex) {
        // Locale.US keeps the digits ASCII whatever the device locale. %02d pads month or day 3 to
        // 03.
        0 -> String.format(Locale.US, "%d-%02d-%02d", year, month, day)
        1 -> String.format(Locale.US, "%d-%02d", year, month)
        else -> "$year"
    }
}

/**
 * Builds the statistics of one date range (0 recent month, 1 recent year, 2 overview) from Realm
 * and hands them to the page states and the cache.
 */
suspend fun collectTrackStats(
    context: Context,
    selectedIndex: Int,
    screenWidth: Int,
    screenHeight: Int,
    isTimeRankingActive: MutableState<Boolean>,
    allDateRangeTrackPoints: MutableState<ArrayList<TrackPoint>>,
    allDateRangeData: MutableState<List<Any>>,
    mapDataSourceVersion: MutableState<Int>,
    dayStatisticsCache: SnapshotStateMap<Int, TrackOverviewCacheData>,
    page0TrackPointCount: MutableState<Long>,
    page0TrackDistance: MutableState<Double>,
    page0AveragePointsPerDay: MutableState<Double>,
    page0AverageDistancePerDay: MutableState<Double>,
    page0TrackPoints: MutableState<List<TrackPoint>>,
    page0VisitedCities: MutableState<List<String>>,
    page0VisitedCitiesCount: MutableState<Int>,
    page0CityLabels: MutableState<List<CityTagItem>>,
    page2CityDataWithCounts: MutableState<List<CityTrackingData>>,
    page2CityDataWithDayCounts: MutableState<List<CityDataItem>>,
    page1CityCloudItems: MutableState<List<CityItem>>,
    timeRankingData: MutableState<List<Pair<String, Int>>>,
    glowAnimationProgress: MutableState<Float?>,
    glowDuration: MutableState<Int>
) {
    // Range 0 and 1 use the manager's own recent-month and recent-year queries. Only range 2 is
    // sorted here by dataTime.
    val realmManager = RealmModelManager.getInstance(context)
    val points = when (selectedIndex) {
        0 -> realmManager.getRecentMonthTrackPoints()
        1 -> realmManager.getRecentYearTrackPoints()
        else -> realmManager.getAllDataPointsSimple().sortedBy { it.dataTime }
    }
    // The point count becomes the headline number and the numerator of the points-per-day average.
    val totalCount = points.size.toLong()
    var meters = 0.0
    // Sums consecutive pairs in list order: n points give n - 1 segments, and an empty or
    // one-point list gives 0 metres.
    for (i in 1 until points.size) meters += segmentMeters(points[i - 1], points[i])
    val totalDistanceKm = meters / 1000.0
    // Recent month and year divide by their fixed length; the overview by the days it spans.
    val days = when (selectedIndex) {
        0 -> 30.0
        // The overview counts whole days spanned, plus one. Points 3 days and 5 hours apart give
        // 277,200 / 86,400 = 3 by integer division, plus 1, so 4 days. An empty list uses 1.0 so
        // the averages never divide by zero.
        1 -> 365.0
        else -> if (points.isEmpty()) 1.0 else ((points.last().dataTime - points.first().dataTime) / DAY_SECONDS + 1).toDouble()
    }

    // 地图轨迹点：最近一月/一年按像素密度降采样，总览分批加载全部数据
    val mapPoints: List<TrackPoint> = if (selectedIndex == 2) {
        // The loader's batches are appended here in the order they are sent. The list is complete
        // once load() returns.
        val collected = ArrayList<TrackPoint>()
        // The cancellation check reads this coroutine's context, so cancelling the caller stops
        // the loader at its next check. The points gathered so far are then used as they are.
        val job = currentCoroutineContext()
        // The arguments are passed height first, then width, matching the loader's constructor
        // order.
        LifetimeDataLoader(screenHeight, screenWidth, realmManager, { !job.isActive }) { batch ->
            collected.addAll(batch)
        }.load()
        collected
    } else {
        sampleByPixelDensity(points, selectedIndex, screenWidth, screenHeight)
    }

    // The three city lists below are derived from this one result. Only the sort key differs.
    val visited = calculateVisitedCities(context, selectedIndex, realmManager)
    // Cities by point count, highest first. This list feeds the ranking on the carbon page and the
    // cache.
    val ranking = visited.sortedByDescending { it.trackPointCount }
    // Cities by day count, highest first. The tree map later drops entries with a visitCount of 0.
    val dayCounts = visited.sortedByDescending { it.dayCount }.map { CityDataItem(it.cityName, it.dayCount) }
    // The cloud keeps the order in which calculateVisitedCities returned the cities.
    val cloud = visited.map { CityItem(it.cityName, it.trackPointCount) }
    // Labels are built with latitude and longitude 0.0 and isPhoto false.
    val labels = visited.map { CityTagItem(it.cityName, 0.0, 0.0, false) }

    // 时间排行：按天（最近一月）、按月（最近一年）或按年（总览）统计点数
    val timeCounts = LinkedHashMap<String, Int>()
    for (point in points) {
        val key = timeKey(point.dataTime, selectedIndex)
        timeCounts[key] = (timeCounts[key] ?: 0) + 1
    }
    // Each pair is a time key and its point count. For example, 40 points on one day of range 0
    // give one pair with count 40.
    val ranking2 = timeCounts.entries.map { Pair(it.key, it.value) }

    // Every page state and the cache entry are written together on the main thread after all the
    // computation has finished.
    withContext(Dispatchers.Main) {
        page0TrackPointCount.value = totalCount
        page0TrackDistance.value = totalDistanceKm
        // For example, 600 points in range 0 give 600 / 30 = 20 points per day.
        page0AveragePointsPerDay.value = totalCount / days
        page0AverageDistancePerDay.value = totalDistanceKm / days
        page0TrackPoints.value = mapPoints
        // Only the overview also fills allDateRangeTrackPoints, with its own ArrayList copy of the
        // map points.
        if (selectedIndex == 2) allDateRangeTrackPoints.value = ArrayList(mapPoints)
        page0VisitedCities.value = visited.map { it.cityName }
        page0VisitedCitiesCount.value = visited.size
        page0CityLabels.value = labels
        page2CityDataWithCounts.value = ranking
        page2CityDataWithDayCounts.value = dayCounts
        page1CityCloudItems.value = cloud
        timeRankingData.value = ranking2
        // The same ranking list goes to both states.
        allDateRangeData.value = ranking2
        // The version rises on every completed load. The cache entry below records the new value,
        // because it is read after the increment.
        mapDataSourceVersion.value = mapDataSourceVersion.value + 1
        // A fresh range starts the bar glow once, with no selected bar.
        glowAnimationProgress.value = 0f
        glowDuration.value = 1200
        hideDialog(isTimeRankingActive)
        // The cache entry holds the values just published, under the range index. A later load of
        // the same range replaces it.
        dayStatisticsCache[selectedIndex] = TrackOverviewCacheData(
            trackPointCount = totalCount,
            trackDistance = totalDistanceKm,
            averagePointsPerDay = totalCount / days,
            averageDistancePerDay = totalDistanceKm / days,
            trackPoints = mapPoints,
            visitedCities = visited.map { it.cityName },
            visitedCitiesCount = visited.size,
            cityLabels = labels,
            cityDataWithCounts = ranking,
            cityDataWithDayCounts = dayCounts,
            cityCloudItems = cloud,
            timeRankingData = ranking2,
            mapDataSourceVersion = mapDataSourceVersion.value
        )
    }
}

/**
 * 关闭会员提示并打开会员订阅页
 */
fun hideVipPromptAndOpenSubscription(context: Context, showVipPromptDialog: MutableState<Boolean>) {
    // The prompt flag is cleared before the activity starts, so the dialog is gone when the user
    // comes back.
    showVipPromptDialog.value = false
    val intent = Intent(context, VipSubscriptionActivity::class.java)
    // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK. An Activity
    // context starts it in the current task.
    if (context !is android.app.Activity) intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    context.startActivity(intent)
}

/**
 * Point.fromLngLat takes longitude first, which is the GeoJSON order.
 */
fun List<TrackPoint>.toPolyline(): List<Point> = map { Point.fromLngLat(it.longitude, it.latitude) }

/**
 * Does the same conversion as toPolyline. The two names only tell the call sites apart.
 */
fun List<TrackPoint>.toPoints(): List<Point> = map { Point.fromLngLat(it.longitude, it.latitude) }

/** Day counts per city as the tree map's items. */
fun convertToCityTreeMapData(cityDataWithDayCounts: List<CityDataItem>): ArrayList<CityDataItem> =
    ArrayList(cityDataWithDayCounts.filter { it.visitCount > 0 })

/**
 * Mapbox map of a date range's points: lines for the recent month and year, dots for the overview;
 * the camera fits the recent month's points.
 */
@Composable
fun TrackMapContent(trackPoints: List<TrackPoint>, timeFilter: Int, onMapLoaded: () -> Unit) {
    // These holders start empty and are filled by the AndroidView factory. Effects keyed on them
    // rerun once they are set.
    val mapboxMap = remember { mutableStateOf<MapboxMap?>(null) }
    val mapView = remember { mutableStateOf<MapView?>(null) }
    val polylineManager = remember { mutableStateOf<PolylineAnnotationManager?>(null) }
    val circleManager = remember { mutableStateOf<CircleAnnotationManager?>(null) }
    val isMapReady = remember { mutableStateOf(false) }
    val lifecycleOwner = LocalLifecycleOwner.current

    // Keyed on the MapView instance, so the observer is re-registered for a new view. It is
    // removed whenever the effect leaves.
    DisposableEffect(lifecycleOwner, mapView.value) {
        val observer = MapViewLifecycleObserver(mapView)
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // The factory runs when the view is first created. It stores the map, both annotation managers
    // and the view in the holders above.
    AndroidView(
        modifier = Modifier.fillMaxSize(),
        factory = { factoryContext ->
            MapView(factoryContext).apply {
                mapView.value = this
                mapboxMap.value = getMapboxMap()
                polylineManager.value = annotations.createPolylineAnnotationManager()
                circleManager.value = annotations.createCircleAnnotationManager()
                // StyleLoadedListener gets isMapReady and onMapLoaded. The sync effect below
                // reruns when isMapReady changes.
                getMapboxMap().getStyle(StyleLoadedListener(onLoaded = onMapLoaded, loadedState = isMapReady))
            }
        }
    )

    // Restarts, cancelling the previous run, whenever the points, the filter, map readiness or
    // either annotation manager changes.
    LaunchedEffect(trackPoints, timeFilter, isMapReady.value, polylineManager.value, circleManager.value) {
        trackOverviewMapSync(trackPoints, timeFilter, isMapReady, mapboxMap, polylineManager, circleManager)
    }

    // MapResourcesDisposable is the effect's result, so its disposal runs once, when
    // TrackMapContent leaves composition.
    DisposableEffect(Unit) {
        MapResourcesDisposable(polylineManager, circleManager, mapView)
    }
}

/** The overview range's map: every thinned point as a dot. */
@Composable
fun OverviewTrackMap(trackPoints: List<TrackPoint>, modifier: Modifier) {
    Box(modifier = modifier) {
        // Time filter 2 is the overview range. The map-loaded callback does nothing here.
        TrackMapContent(trackPoints, 2) {}
    }
}

/**
 * A null selection reaches the chart as an empty string.
 */
@Composable
fun TimeRankingView(
    timeData: List<Pair<String, Int>>,
    selectedIndex: Int,
    selectedLabel: String?,
    highlightCount: Int,
    onItemClick: (String) -> Unit,
    modifier: Modifier
) = TimeRankingChartView(timeData, selectedIndex, selectedLabel ?: "", highlightCount, onItemClick, modifier)

/**
 * Passes the tapped key and the states through to setSelectedTimeItem unchanged.
 */
internal suspend fun selectTimeItem(
    timeKey: String,
    selectedTimeFilter: MutableState<Int>,
    selectedTimeItem: MutableState<String?>,
    selectedTimeItemCount: MutableState<Int>
) = setSelectedTimeItem(timeKey, selectedTimeFilter, selectedTimeItem, selectedTimeItemCount)

/**
 * The date-range chips: recent month and recent year for everyone; the overview only for VIP
 * members, others get the VIP prompt.
 */
@Composable
internal fun DateRangeChips(selectedIndex: MutableState<Int>, showVipPromptDialog: MutableState<Boolean>) {
    // VIP status is read once when first composed, then refreshed on every ON_RESUME, for example
    // after returning from VipSubscriptionActivity.
    val context = LocalContext.current
    val userManager = remember { UserManager.getInstance(context) }
    var isVipUser by remember { mutableStateOf(userManager.isVip2) }
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            // 回到前台时刷新 VIP 状态
            if (event == Lifecycle.Event.ON_RESUME) isVipUser = userManager.isVip2
        }
        // The observer is removed when the lifecycle owner changes or the chips leave composition.
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Center
    ) {
        // The list position is the range index, so index 2 is the overview that collectTrackStats
        // loads in full.
        listOf(
            stringResource(R.string.track_overview_filter_recent_month),
            stringResource(R.string.track_overview_filter_recent_year),
            stringResource(R.string.track_overview_filter_overview)
        ).forEachIndexed { index, label ->
            val selected = selectedIndex.value == index
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .background(if (selected) Color.White else Color.Transparent)
                    .clickable {
                        // Indices 0 and 1 are always selectable. Index 2 needs isVipUser, and
                        // otherwise raises the prompt flag without changing the selection.
                        if (index < 2 || isVipUser) {
                            selectedIndex.value = index
                        } else {
                            // 总览仅对 VIP 开放，否则弹出提示
                            showVipPromptDialog.value = true
                        }
                    }
                    .padding(horizontal = 8.dp, vertical = 3.dp)
            ) {
                Text(
                    text = label,
                    color = if (selected) Color.Black else Color.White,
                    fontSize = 12.sp,
                    fontWeight = if (selected) FontWeight.Medium else FontWeight.Normal
                )
            }
            // The gap goes after the first two chips only, so none trails the last one.
            if (index < 2) Spacer(modifier = Modifier.width(8.dp))
        }
    }
}

/**
 * The globe scenes: pixel globe, outline globe and realistic globe (the latter two for VIP
 * members). Full screen hides the switcher, keeps the screen on and plays the background music.
 */
@Composable
fun TrackGlobePage(
    trackPoints: List<TrackPoint>,
    photoCities: List<TrackPoint>,
    onToggleFullScreen: () -> Unit,
    isFullScreen: Boolean,
    modifier: Modifier
) {
    val context = LocalContext.current
    val userManager = remember { UserManager.getInstance(context) }
    // Scene 0 is the pixel globe, and scenes 1 and 2 are the outline and realistic globes.
    val sceneIndex = remember { mutableStateOf(0) }
    val showVipPromptDialog = remember { mutableStateOf(false) }
    val displayItems = remember { mutableStateOf<List<CityCardDisplayItem>>(emptyList()) }
    val visitedCityPoints = remember { mutableStateOf<List<TrackPoint>>(emptyList()) }
    val cityTags = remember { mutableStateOf<List<CityTagItem>>(emptyList()) }
    val hasPhotoData = remember { mutableStateOf(false) }
    val mediaPlayer = remember { mutableStateOf<MediaPlayer?>(null) }
    val isBgmPlaying = remember { mutableStateOf(false) }

    // The pixel globe reads the land cells once, when it is first composed.
    val landLoaded = remember { mutableStateOf(false) }
    // Scene 0 is not composed until loadLandBits returns. Until then only the black background
    // shows in its place.
    LaunchedEffect(Unit) {
        GeoJsonLoader.loadLandBits(context)
        landLoaded.value = true
    }
    LaunchedEffect(Unit) {
        loadOverviewData(context, displayItems, visitedCityPoints, cityTags, hasPhotoData)
    }
    // Keyed on isFullScreen, so the player effect is disposed and rebuilt on every switch. Its
    // result comes from StarlessDriftPlayer.
    DisposableEffect(isFullScreen) {
        StarlessDriftPlayer(context, mediaPlayer, isBgmPlaying, isFullScreen).invoke(this)
    }
    screenAwakeEffect(context, isFullScreen, 1)

    // Turns the disc through 360 degrees every 3000 ms, jumping back to 0 each turn. Only the
    // full-screen music button uses it.
    val discRotation = rememberInfiniteTransition(label = "musicDiscRotation").animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(3000, easing = LinearEasing), RepeatMode.Restart),
        label = "rotationAngle"
    )

    Box(modifier = modifier.background(Color.Black)) {
        // The globe gets the track points followed by the visited-city points. The list is rebuilt
        // on each recomposition.
        val visited = trackPoints + visitedCityPoints.value
        when (sceneIndex.value) {
            0 -> if (landLoaded.value) GlobeSkyView(visited, photoCities, cityTags.value, 0L, onToggleFullScreen, Modifier.fillMaxSize())
            1 -> RegionOutlineGlobeView(visited, photoCities, cityTags.value, highlightRouteIndex = -1, dotColor = TrackAccentColor,
                style = RenderMode.OUTLINE, onMarkerClick = onToggleFullScreen, modifier = Modifier.fillMaxSize())
            2 -> RegionOutlineGlobeView(visited, photoCities, cityTags.value, highlightRouteIndex = -1, dotColor = TrackAccentColor,
                style = RenderMode.REALISTIC, onMarkerClick = onToggleFullScreen, modifier = Modifier.fillMaxSize())
        }
        // The two overlays have opposite visibility, so the scene switcher and the music button
        // crossfade and never show together.
        AnimatedVisibility(visible = !isFullScreen, enter = fadeIn(), exit = fadeOut()) {
            OverviewPageOneContent(userManager, sceneIndex, showVipPromptDialog, displayItems, photoCities, hasPhotoData, cityTags)
        }
        AnimatedVisibility(visible = isFullScreen, enter = fadeIn(), exit = fadeOut()) {
            OverviewBgmButton(mediaPlayer, isBgmPlaying, discRotation)
        }
    }

    if (showVipPromptDialog.value) {
        // The confirm button hides the prompt and opens the subscription page. Dismissing or
        // cancelling only hides it.
        AlertDialog(
            onDismissRequest = { showVipPromptDialog.value = false },
            confirmButton = {
                TextButton(onClick = { hideVipPromptAndOpenSubscription(context, showVipPromptDialog) }) { Text("去开通") }
            },
            dismissButton = {
                TextButton(onClick = { showVipPromptDialog.value = false }) { Text("取消") }
            },
            title = { Text("会员功能") },
            text = { Text("该地图样式需要开通会员后使用") }
        )
    }
}

/**
 * Page 0: the globe, the date-range chips, the range's track map with its totals, per-day
 * averages and the visited cities.
 */
@Composable
fun FootprintWorldPage(
    scrollState: ScrollState,
    trackPoints: List<TrackPoint>,
    trackPointCount: Long,
    trackDistance: Double,
    averagePointsPerDay: Double,
    averageDistancePerDay: Double,
    visitedCitiesCount: Int,
    cityLabels: List<CityTagItem>,
    selectedDateRangeIndexToShow: MutableState<Int>,
    isLoadingDialogShow: MutableState<Boolean>,
    showVipPromptDialog: MutableState<Boolean>,
    isReturningFromOverview: MutableState<Boolean>
) {
    val context = LocalContext.current
    val photoCities = remember { mutableStateOf<List<TrackPoint>>(emptyList()) }
    // Photo cities load once when the page is first composed, and both globe modes share them.
    LaunchedEffect(Unit) { loadPhotoCitiesInBackground(context, photoCities) }

    // Full screen globe: the screen hides its back button and stops paging until it is closed.
    if (isReturningFromOverview.value) {
        // In full screen, back closes the globe instead of leaving the screen.
        BackHandler { isReturningFromOverview.value = false }
        TrackGlobePage(trackPoints, photoCities.value, { isReturningFromOverview.value = false }, true, Modifier.fillMaxSize())
        // Returning here composes only the full-screen globe, so the scroll column, the chips and
        // the map are left out.
        return
    }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        Column(modifier = Modifier.fillMaxSize().verticalScroll(scrollState)) {
            // The embedded globe is 420 dp tall. Its toggle sets the flag that switches to the
            // full-screen branch above.
            TrackGlobePage(
                trackPoints, photoCities.value, { isReturningFromOverview.value = true }, false,
                Modifier.fillMaxWidth().height(420.dp)
            )
            DateRangeChips(selectedDateRangeIndexToShow, showVipPromptDialog)
            Box(modifier = Modifier.fillMaxWidth().aspectRatio(4f / 3f)) {
                // The overview map is shown undimmed. The other ranges get a 50% black layer so
                // the white totals stay readable over lines.
                if (selectedDateRangeIndexToShow.value == 2) {
                    OverviewTrackMap(trackPoints, Modifier.fillMaxSize().background(Color.Black))
                } else {
                    TrackMapContent(trackPoints, selectedDateRangeIndexToShow.value) {}
                    Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.5f)))
                }
                Column(
                    modifier = Modifier.align(Alignment.Center).padding(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(stringResource(R.string.track_overview_label_track_count), color = Color.White, fontSize = 12.sp)
                    // "####" prints the count with no grouping or decimals, for example 12345 as
                    // 12345.
                    Text(DecimalFormat("####").format(trackPointCount), color = Color.White, fontSize = 48.sp, fontWeight = FontWeight.Bold)
                    Text(stringResource(R.string.track_overview_label_track_distance), color = Color.White, fontSize = 12.sp)
                    // Groups thousands and keeps up to two decimals, for example 1234.567 km as
                    // 1,234.57. The separators follow the default locale.
                    Text(DecimalFormat("#,###.##").format(trackDistance), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                }
            }
            Column(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
                // "#.##" drops trailing zeros: 20.0 prints as 20 and 3.456 as 3.46.
                Text(
                    text = stringResource(
                        R.string.track_overview_average_stats_format,
                        DecimalFormat("#.##").format(averagePointsPerDay),
                        DecimalFormat("#.##").format(averageDistancePerDay)
                    ),
                    color = Color.White,
                    fontSize = 14.sp
                )
                Spacer(modifier = Modifier.height(8.dp))
                Box(modifier = Modifier.fillMaxWidth().height(0.5.dp).background(Color.White.copy(alpha = 0.3f)))
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = stringResource(R.string.track_overview_visited_cities_count_format, visitedCitiesCount),
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )
                Spacer(modifier = Modifier.height(8.dp))
                ExpandableCityLabelsView(cityLabels, Modifier.fillMaxWidth().padding(horizontal = 2.dp))
                // The 80 dp spacer keeps the last content clear of the bottom edge.
                Spacer(modifier = Modifier.height(80.dp))
            }
        }
        // The spinner sits over the page content while isLoadingDialogShow is true.
        if (isLoadingDialogShow.value) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = Color.White)
        }
    }
}

/**
 * Page 1: city tag cloud, city stay tree map and the time ranking chart; tapping a bar shows its
 * point count.
 */
@Composable
fun FootprintCharacterPage(
    cityCloudItems: List<CityItem>,
    cityDataWithDayCounts: List<CityDataItem>,
    coroutineScope: CoroutineScope,
    timeRankingData: List<Pair<String, Int>>,
    glowAnimationProgress: MutableState<Float?>,
    glowDuration: MutableState<Int>,
    selectedDateRangeIndex: MutableState<Int>
) {
    val selectedTimeItem = remember { mutableStateOf<String?>(null) }
    val selectedTimeItemCount = remember { mutableStateOf(0) }
    // A new ranking, for example after changing the date range, clears any selected bar and its
    // count.
    LaunchedEffect(timeRankingData) {
        selectedTimeItem.value = null
        selectedTimeItemCount.value = 0
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .verticalScroll(rememberScrollState())
            .padding(start = 12.dp, top = 100.dp, end = 12.dp, bottom = 80.dp)
    ) {
        Text(stringResource(R.string.track_overview_label_city_tags), color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Medium)
        Spacer(modifier = Modifier.height(12.dp))
        CityCloudView(cityCloudItems, Modifier.fillMaxWidth().height(200.dp), 40, 9)
        Spacer(modifier = Modifier.height(24.dp))
        Text(stringResource(R.string.track_overview_label_city_stay_distribution), color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Medium)
        Spacer(modifier = Modifier.height(12.dp))
        // Cities with a visitCount of 0 are filtered out before the tree map gets them.
        CityTreeMapView(convertToCityTreeMapData(cityDataWithDayCounts), Modifier.fillMaxWidth().height(300.dp), 15)
        Spacer(modifier = Modifier.height(8.dp))
        Text(stringResource(R.string.track_overview_tree_map_legend), color = Color.Gray, fontSize = 12.sp)
        Spacer(modifier = Modifier.height(24.dp))
        Text(stringResource(R.string.track_overview_label_time_ranking), color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Medium)
        Spacer(modifier = Modifier.height(12.dp))
        // An empty ranking shows the loading text in a box of the chart's height, so the layout
        // does not jump.
        if (timeRankingData.isNotEmpty()) {
            TimeRankingView(
                timeRankingData,
                selectedDateRangeIndex.value,
                selectedTimeItem.value,
                selectedTimeItemCount.value,
                { timeKey ->
                    coroutineScope.launch {
                        // The glow progress is set to 1 only after selectTimeItem has returned, in
                        // the scope passed in.
                        selectTimeItem(timeKey, selectedDateRangeIndex, selectedTimeItem, selectedTimeItemCount)
                        glowAnimationProgress.value = 1f
                    }
                },
                Modifier.fillMaxWidth().height(200.dp)
            )
        } else {
            Box(modifier = Modifier.fillMaxWidth().height(200.dp), contentAlignment = Alignment.Center) {
                Text(stringResource(R.string.track_overview_loading_time_ranking), color = Color.Gray, fontSize = 14.sp)
            }
        }
    }
}

/** kg CO2 per km by TransportMode; walking and cycling emit none. */
internal fun carbonKgPerKm(mode: Int): Double = when (TransportMode.entries.getOrNull(mode)) {
    // The lookup goes by ordinal with getOrNull, so -1 or an unknown value gets 0.0. For example,
    // 10 km of driving gives 1.7 kg.
    TransportMode.DRIVING -> 0.17
    TransportMode.BUS -> 0.08
    TransportMode.SUBWAY -> 0.04
    TransportMode.TRAIN -> 0.04
    TransportMode.TRAIN_REGULAR -> 0.06
    TransportMode.PLANE -> 0.25
    TransportMode.BOAT -> 0.12
    else -> 0.0
}

/**
 * A mode without a matching TransportMode entry, such as -1, is labelled as unrecognised.
 */
internal fun transportModeName(mode: Int): String = when (TransportMode.entries.getOrNull(mode)) {
    TransportMode.SUBWAY -> "地铁"
    TransportMode.PLANE -> "飞机"
    TransportMode.TRAIN -> "高铁"
    TransportMode.TRAIN_REGULAR -> "火车"
    TransportMode.DRIVING -> "驾车"
    TransportMode.CYCLING -> "骑行"
    TransportMode.WALKING -> "步行"
    TransportMode.BUS -> "公交"
    TransportMode.BOAT -> "轮船"
    else -> "未识别"
}

/**
 * Page 2: carbon emitted in the date range by transport mode, what that saved against driving the
 * whole way, and the cities ranked by points.
 */
@Composable
fun CarbonEmissionsPage(
    mapData: List<TransportDistance>,
    cityDataWithCounts: List<CityTrackingData>,
    selectedDateRangeIndex: Int
) {
    // Only the selected range's rows are kept. They are already ordered by metres descending from
    // loadAllMapData.
    val rows = mapData.filter { it.rangeIndex == selectedDateRangeIndex }
    val totalKm = rows.sumOf { it.meters } / 1000.0
    // Sums each mode's kilometres times its factor. For example, 10 km by subway and 5 km walking
    // give 0.4 kg.
    val emittedKg = rows.sumOf { it.meters / 1000.0 * carbonKgPerKm(it.mode) }
    // The baseline drives the whole distance. The same 15 km gives 15 × 0.17 = 2.55 kg, so the
    // saving shown is 2.15 kg.
    val drivingKg = totalKm * carbonKgPerKm(TransportMode.DRIVING.ordinal)
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .verticalScroll(rememberScrollState())
            .padding(start = 12.dp, top = 100.dp, end = 12.dp, bottom = 80.dp)
    ) {
        Text("碳排放", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Medium)
        Spacer(modifier = Modifier.height(12.dp))
        // "#,##0.0" always shows one decimal, so zero prints as 0.0.
        Text(DecimalFormat("#,##0.0").format(emittedKg) + " kg CO₂", color = Color.White, fontSize = 40.sp, fontWeight = FontWeight.Bold)
        Text("总里程 " + DecimalFormat("#,##0.0").format(totalKm) + " km", color = Color.White.copy(alpha = 0.7f), fontSize = 12.sp)
        Spacer(modifier = Modifier.height(4.dp))
        // The saving is clamped at zero. Modes with a factor above driving can emit more: 100 km
        // by plane gives 25 kg against a 17 kg baseline, and the page shows 0.0.
        Text(
            "与全程驾车相比减少 " + DecimalFormat("#,##0.0").format((drivingKg - emittedKg).coerceAtLeast(0.0)) + " kg",
            color = Color(0xFF24C689),
            fontSize = 12.sp
        )
        Spacer(modifier = Modifier.height(16.dp))
        rows.forEach { row ->
            Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                Text(transportModeName(row.mode), color = Color.White, fontSize = 13.sp, modifier = Modifier.weight(1f))
                Text(DecimalFormat("#,##0.0").format(row.meters / 1000.0) + " km", color = Color.White.copy(alpha = 0.8f), fontSize = 13.sp, modifier = Modifier.weight(1f))
                Text(DecimalFormat("#,##0.0").format(row.meters / 1000.0 * carbonKgPerKm(row.mode)) + " kg", color = Color.White, fontSize = 13.sp)
            }
        }
        Spacer(modifier = Modifier.height(24.dp))
        Text(stringResource(R.string.track_overview_label_city_ranking), color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Medium)
        Spacer(modifier = Modifier.height(12.dp))
        if (cityDataWithCounts.isNotEmpty()) {
            // At most the first 15 cities of the point-count ranking are listed.
            CityRankingListView(cityDataWithCounts.take(15).map { Pair(it.cityName, it.trackPointCount) }, Modifier.fillMaxWidth())
        } else {
            Text(stringResource(R.string.track_overview_loading_ranking), color = Color.Gray, fontSize = 14.sp)
        }
    }
}
