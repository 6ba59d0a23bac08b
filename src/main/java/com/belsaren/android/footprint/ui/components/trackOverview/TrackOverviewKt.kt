/*
 * Builds a three-page vertical pager that shows track statistics for a chosen date range, and
 * loads those statistics. TrackOverviewScreen owns every page value as remembered MutableState and
 * passes those objects to loadTrackStats. On a cache hit for the selected range, loadTrackStats
 * copies the stored values back; otherwise it runs collectTrackStats on the IO dispatcher and
 * zeroes the page fields if that fails. sampleByPixelDensity turns step records into TrackPoints.
 * For the year range it keeps only the newest record in each cell of a whole-world grid sized from
 * the screen. The remaining helpers only read or clear one state value.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.model.StepDataRealmModel
import geo.TrackPoint
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import theme.AppTheme
import theme.ThemeColors

/**
 * Pages read plain values through the read helpers, or receive the MutableState itself when they
 * must change it. loadTrackStats writes into the same objects. Two effects drive loading: one
 * fills allMapData once, and the other reloads statistics each time the selected range index
 * changes.
 */
@Composable
fun TrackOverviewScreen(
    onBackClick: () -> Unit
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val manager = remember { RealmModelManager.getInstance(context) }
    // The pixel size is read on every composition, but it reaches loadTrackStats only when a load
    // starts, because that effect is keyed on the range index alone.
    val displayMetrics = context.resources.displayMetrics
    val screenWidth = displayMetrics.widthPixels
    val screenHeight = displayMetrics.heightPixels

    // 状态管理
    // page0: Footprint World, page1: Footprint Character, page2: Carbon emissions
    val selectedDateRangeIndexToShow = remember { mutableStateOf(0) }

    // 页面数据
    // page 0 数据
    val page0TrackPointCount = remember { mutableStateOf(0L) }
    val page0TrackDistance = remember { mutableStateOf(0.0) }
    val page0AveragePointsPerDay = remember { mutableStateOf(0.0) }
    val page0AverageDistancePerDay = remember { mutableStateOf(0.0) }
    val page0VisitedCitiesCount = remember { mutableStateOf(0) }
    val page0VisitedCities = remember { mutableStateOf<List<String>>(emptyList()) }
    val page0CityLabels = remember { mutableStateOf<List<CityTagItem>>(emptyList()) }

    // page 2 数据
    val page2CityDataWithCounts = remember { mutableStateOf<List<CityTrackingData>>(emptyList()) }
    val page2CityDataWithDayCounts = remember { mutableStateOf<List<CityDataItem>>(emptyList()) }

    // page 1 数据
    val page1CityCloudItems = remember { mutableStateOf<List<CityItem>>(emptyList()) }

    // 全局状态
    val isLoading = remember { mutableStateOf(false) }
    val page0TrackPoints = remember { mutableStateOf<List<TrackPoint>>(emptyList()) }
    // Filled once by loadAllMapData and shown only on page 2; a range change never touches it.
    val allMapData = remember { mutableStateOf<List<TransportDistance>>(emptyList()) }
    val currentLoadingPage = remember { mutableStateOf<String?>(null) }
    val timeRankingData = remember { mutableStateOf<List<Pair<String, Int>>>(emptyList()) }
    // null means no glow is running; a cache hit puts it back to null and sets glowDuration to 0.
    val glowAnimationProgress = remember { mutableStateOf<Float?>(null) }
    val glowDuration = remember { mutableStateOf(0) }
    val lastTime = remember { mutableStateOf(0L) }
    val allDateRangeTrackPoints = remember { mutableStateOf(ArrayList<TrackPoint>()) }
    val allDateRangeData = remember { mutableStateOf<List<Any>>(emptyList()) }
    val isTimeRankingActive = remember { mutableStateOf(false) }
    // Taken from the cache entry on a hit, and left as it was when a load fails.
    val page1MapDataSourceVersion = remember { mutableStateOf(0) }
    val isLoadingDialogShow = remember { mutableStateOf(false) }

    // 全局帮助弹窗状态
    val showHelpDialog = remember { mutableStateOf(false) }

    // VIP提示弹窗状态
    val showVipPromptDialog = remember { mutableStateOf(false) }

    // 按天统计页面数据（缓存）
    val dayStatisticsCache = remember { mutableStateMapOf<Int, TrackOverviewCacheData>() }

    // Keyed on Unit, so it runs once while the screen stays composed and is not restarted by a
    // range change.
    LaunchedEffect(Unit) {
        // 初始化时开始加载地图数据
        loadAllMapData(context, allMapData)
    }

    // 根据日期范围加载数据
    val dateRangeIndex = readInt(selectedDateRangeIndexToShow)
    // Reading the index during composition subscribes to it, so when page 0 or page 1 writes a new
    // value, this effect restarts: the running load is cancelled and a load for the new index
    // begins. Example: switching from 0 to 1 mid-load cancels the load for 0. Its
    // CancellationException is rethrown, so the reset path does not run, and the fields are left
    // for the load for 1 to fill.
    LaunchedEffect(dateRangeIndex) {
        loadTrackStats(
            dayStatisticsCache,
            page0TrackPointCount,
            page0TrackDistance,
            page0AveragePointsPerDay,
            page0AverageDistancePerDay,
            page0TrackPoints,
            page0VisitedCities,
            page0VisitedCitiesCount,
            page0CityLabels,
            page2CityDataWithCounts,
            page2CityDataWithDayCounts,
            page1CityCloudItems,
            timeRankingData,
            page1MapDataSourceVersion,
            glowAnimationProgress,
            glowDuration,
            isTimeRankingActive,
            isLoading,
            context,
            screenWidth,
            screenHeight,
            allDateRangeTrackPoints,
            allDateRangeData,
            dateRangeIndex
        )
    }

    // Hoisted here so page 0 keeps its scroll position after the pager disposes that page, which
    // happens when page 2 is current.
    val tabScrollState = rememberScrollState()

    // 使用Pager实现上下滑动切换页面（固定3页：Footprint World、Footprint Character、Carbon emissions）
    val pagerState = rememberPagerState(pageCount = { 3 })

    // 为 true 时禁止翻页并隐藏顶部返回按钮
    val isReturningFromOverview = remember { mutableStateOf(false) }

    // Later children draw on top, so the button row overlays the pager.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
    ) {
        // beyondViewportPageCount = 1 keeps one page on each side composed, so from page 1 all
        // three pages exist, while from page 0, page 2 is not composed. With
        // snapPositionalThreshold 0.15, a slow drag past 15% of a page height settles on the next
        // page. Scrolling is off whenever isReturningFromOverview is true.
        VerticalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize(),
            beyondViewportPageCount = 1,
            flingBehavior = PagerDefaults.flingBehavior(
                state = pagerState,
                snapPositionalThreshold = 0.15f
            ),
            userScrollEnabled = !isReturningFromOverview.value
        ) { page ->
            // 根据页面索引显示不同的内容
            when (page) {
                // Page 0 gets the range index and the dialog flags as MutableState so it can write
                // them. A write to selectedDateRangeIndexToShow reaches the reload effect above,
                // and setting showVipPromptDialog to true opens the member dialog below.
                0 -> {
                    // Footprint World 页面
                    FootprintWorldPage(
                        scrollState = tabScrollState,
                        trackPoints = readTrackPoints(page0TrackPoints),
                        trackPointCount = readLong(page0TrackPointCount),
                        trackDistance = readDistance(page0TrackDistance),
                        averagePointsPerDay = readPointsPerDay(page0AveragePointsPerDay),
                        averageDistancePerDay = readDistancePerDay(page0AverageDistancePerDay),
                        visitedCitiesCount = readIndex(page0VisitedCitiesCount),
                        cityLabels = page0CityLabels.value,
                        selectedDateRangeIndexToShow = selectedDateRangeIndexToShow,
                        isLoadingDialogShow = isLoadingDialogShow,
                        showVipPromptDialog = showVipPromptDialog,
                        isReturningFromOverview = isReturningFromOverview
                    )
                }
                // Page 1 also receives selectedDateRangeIndexToShow as state, so it can change the
                // range too. It additionally gets the glow states and this screen's coroutine
                // scope.
                1 -> {
                    // Footprint Character 页面
                    FootprintCharacterPage(
                        cityCloudItems = page1CityCloudItems.value,
                        cityDataWithDayCounts = page2CityDataWithDayCounts.value,
                        coroutineScope = coroutineScope,
                        timeRankingData = timeRankingData.value,
                        glowAnimationProgress = glowAnimationProgress,
                        glowDuration = glowDuration,
                        selectedDateRangeIndex = selectedDateRangeIndexToShow
                    )
                }
                // Page 2 gets the index as a plain Int, so it can follow the range but not change
                // it; its mapData does not depend on the range.
                2 -> {
                    // Carbon emissions 页面
                    CarbonEmissionsPage(
                        mapData = allMapData.value,
                        cityDataWithCounts = readCityData(page2CityDataWithCounts),
                        selectedDateRangeIndex = dateRangeIndex
                    )
                }
            }
        }

        // 顶部返回按钮（全局）
        AnimatedVisibility(
            visible = !isReturningFromOverview.value,
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(start = 20.dp, top = 44.dp, end = 20.dp, bottom = 12.dp),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // SpaceBetween pins the back button to the start and the help button to the end.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = onBackClick) {
                    Icon(Icons.Filled.ArrowBack, contentDescription = null, tint = Color.White)
                }
                // Only sets the flag; the dialog itself is composed after the Box, outside the
                // pager.
                IconButton(onClick = { showHelpDialog.value = true }) {
                    Icon(Icons.Outlined.Info, contentDescription = null, tint = Color.White)
                }
            }
        }
    }

    // 帮助弹窗
    if (showHelpDialog.value) {
        val colors = AppTheme.colors
        AlertDialog(
            onDismissRequest = { hideDialog(showHelpDialog) },
            confirmButton = {
                TextButton(onClick = { hideDialog(showHelpDialog) }) {
                    Text("知道了")
                }
            },
            title = {
                Text("帮助")
            },
            text = {
                Text("上下滑动可切换页面")
            },
            containerColor = colors.background,
            titleContentColor = colors.textPrimary,
            textContentColor = colors.textSecondary
        )
    }

    // VIP提示弹窗
    if (showVipPromptDialog.value) {
        // Only the confirm button goes on to hideVipPromptAndOpenSubscription; cancel and a tap
        // outside just clear the flag.
        AlertDialog(
            onDismissRequest = { hideDialog(showVipPromptDialog) },
            confirmButton = {
                TextButton(onClick = { hideVipPromptAndOpenSubscription(context, showVipPromptDialog) }) {
                    Text("去开通")
                }
            },
            dismissButton = {
                TextButton(onClick = { hideDialog(showVipPromptDialog) }) {
                    Text("取消")
                }
            },
            title = {
                Text("会员功能")
            },
            text = {
                Text("该功能需要开通会员后使用")
            },
            containerColor = ThemeColors.background,
            titleContentColor = ThemeColors.textSecondary,
            textContentColor = ThemeColors.textSecondary.copy(alpha = 0.85f)
        )
    }
}

/**
 * 读取 Int 值的兼容函数
 */
fun readInt(state: MutableState<Int>): Int = state.value

/**
 * 隐藏对话框的兼容函数
 */
fun hideDialog(state: MutableState<Boolean>) {
    // Dialogs here are composed only while their flag is true, so clearing it removes them on the
    // next recomposition. loadTrackStats also uses this to switch off isTimeRankingActive.
    state.value = false
}

/**
 * 读取 Double 值的兼容函数
 */
fun readDistance(state: MutableState<Double>): Double = state.value

/**
 * 读取 Double 值的兼容函数（用于人均运动点数）
 */
fun readPointsPerDay(state: MutableState<Double>): Double = state.value

/**
 * 读取 Double 值的兼容函数（用于人均走路距离）
 */
fun readDistancePerDay(state: MutableState<Double>): Double = state.value

/**
 * 读取 List 值的兼容函数
 */
fun readTrackPoints(state: MutableState<List<TrackPoint>>): List<TrackPoint> = state.value
fun readVisitedCities(state: MutableState<List<Any>>): List<Any> = state.value
fun readCityData(state: MutableState<List<CityTrackingData>>): List<CityTrackingData> = state.value

/**
 * 读取 Int 值的兼容函数
 */
fun readCount(state: MutableState<Int>): Int = readInt(state)

/**
 * 读取 String 值的兼容函数
 */
fun readString(state: MutableState<String?>): String? = state.value

/**
 * 读取 Int 值的兼容函数
 */
fun readIndex(state: MutableState<Int>): Int = state.value

/**
 * 读取 Long 值的兼容函数
 */
fun readLong(state: MutableState<Long>): Long = state.value

/**
 * 读取 Boolean 值的兼容函数
 */
fun readBoolean(state: MutableState<Boolean>): Boolean = state.value

/**
 * 加载轨迹统计数据，命中缓存时直接使用缓存
 * @param selectedIndex 日期范围索引
 */
suspend fun loadTrackStats(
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
    mapDataSourceVersion: MutableState<Int>,
    glowAnimationProgress: MutableState<Float?>,
    glowDuration: MutableState<Int>,
    isTimeRankingActive: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    context: Context,
    screenWidth: Int,
    screenHeight: Int,
    allDateRangeTrackPoints: MutableState<ArrayList<TrackPoint>>,
    allDateRangeData: MutableState<List<Any>>,
    selectedIndex: Int
) {
    // 检查缓存
    val cached = dayStatisticsCache[selectedIndex]
    // A hit copies every stored field back without touching isLoading, so returning to a range
    // already visited shows its data at once with no loading phase. The glow is reset and time
    // ranking is switched off, so an animation from the previous range does not carry over.
    // Entries stay in the remembered map for the screen's lifetime; nothing here removes them.
    if (cached != null) {
        println("TrackOverview: 命中缓存 for filter $selectedIndex")
        page0TrackPointCount.value = cached.trackPointCount
        page0TrackDistance.value = cached.trackDistance
        page0AveragePointsPerDay.value = cached.averagePointsPerDay
        page0AverageDistancePerDay.value = cached.averageDistancePerDay
        page0TrackPoints.value = cached.trackPoints
        page0VisitedCities.value = cached.visitedCities
        page0VisitedCitiesCount.value = cached.visitedCitiesCount
        page0CityLabels.value = cached.cityLabels
        page2CityDataWithCounts.value = cached.cityDataWithCounts
        page2CityDataWithDayCounts.value = cached.cityDataWithDayCounts
        page1CityCloudItems.value = cached.cityCloudItems
        timeRankingData.value = cached.timeRankingData
        mapDataSourceVersion.value = cached.mapDataSourceVersion
        glowAnimationProgress.value = null
        glowDuration.value = 0
        hideDialog(isTimeRankingActive)
        return
    }

    // 计算新数据（使用IO线程）
    isLoading.value = true
    // On any failure the page fields are reset to zero or empty. A cancelled load (the range
    // changed) is passed on untouched, so it cannot wipe the data of the range that replaced it.
    // timeRankingData and mapDataSourceVersion keep their previous values.
    try {
        // collectTrackStats receives the same state objects and the cache map. Its results reach
        // the pages through those objects rather than through a return value.
        withContext(Dispatchers.IO) {
            collectTrackStats(
                context,
                selectedIndex,
                screenWidth,
                screenHeight,
                isTimeRankingActive,
                allDateRangeTrackPoints,
                allDateRangeData,
                mapDataSourceVersion,
                dayStatisticsCache,
                page0TrackPointCount,
                page0TrackDistance,
                page0AveragePointsPerDay,
                page0AverageDistancePerDay,
                page0TrackPoints,
                page0VisitedCities,
                page0VisitedCitiesCount,
                page0CityLabels,
                page2CityDataWithCounts,
                page2CityDataWithDayCounts,
                page1CityCloudItems,
                timeRankingData,
                glowAnimationProgress,
                glowDuration
            )
        }
    } catch (e: Exception) {
        // CancellationException is an IllegalStateException, so the Exception catch would
        // otherwise swallow it and run the reset below.
        if (e is CancellationException) throw e
        println("TrackOverview: 数据加载失败: ${e.message}")
        page0TrackPointCount.value = 0L
        page0TrackDistance.value = 0.0
        page0AveragePointsPerDay.value = 0.0
        page0AverageDistancePerDay.value = 0.0
        page0TrackPoints.value = emptyList()
        page0VisitedCities.value = emptyList()
        page0VisitedCitiesCount.value = 0
        page0CityLabels.value = emptyList()
        page2CityDataWithCounts.value = emptyList()
        page2CityDataWithDayCounts.value = emptyList()
        page1CityCloudItems.value = emptyList()
    } finally {
        // Runs on success, failure and cancellation alike, so this function never leaves the
        // loading flag set when it ends.
        isLoading.value = false
    }
}

/**
 * 按像素密度过滤轨迹点
 * @param lon 原始轨迹坐标点
 * @param dataRange 数据量范围（0=最近一月, 1=最近一年）
 * @param screenWidth 屏幕宽度（像素）
 * @param screenHeight 屏幕高度（像素）
 * @return 过滤后的轨迹坐标点（已转换为 TrackPoint）
 */
fun sampleByPixelDensity(
    lon: List<StepDataRealmModel>,
    dataRange: Int,
    screenWidth: Int,
    screenHeight: Int
): List<TrackPoint> {
    // The result depends on dataRange: 0 returns every record, 1 returns the pixel-filtered set,
    // and any other value falls through to an empty list.
    if (lon.isEmpty()) return emptyList()

    // 数据量范围0（最近一月）：直接展示，不采样
    if (dataRange == 0) {
        // Records keep their input order, and each becomes TrackPoint(longitude, latitude), with
        // longitude first.
        val monthPointsUnfiltered = lon.mapTo(ArrayList()) { model ->
            TrackPoint(model.longitude, model.latitude)
        }
        println("TrackOverview: 最近一月数据 - 原始数据: ${lon.size}, 无采样直接展示")
        return monthPointsUnfiltered
    }

    // 数据量范围1（最近一年）：像素密度过滤
    if (dataRange == 1 && lon.isNotEmpty()) {
        // Inside this branch dataRange is 1, so density is 1.2, which makes each grid cell 1.2
        // screen pixels wide and tall.
        val density = when (dataRange) {
            1 -> 1.2
            2 -> 2.0
            else -> 1.0
        }

        // 计算每个像素对应的地理坐标范围
        // 注意：经纬度是度为单位，范围不同：
        // - 经度范围：-180 ~ 180（360度）
        // - 纬度范围：-90 ~ 90（180度）
        // 垂直方向（纬度）使用180度范围，水平方向（经度）使用360度范围

        // 每个像素在垂直方向（纬度）上对应的范围
        val latPerPixel = 180.0 / screenHeight * density

        // 每个像素在水平方向（经度）上对应的范围
        val lonPerPixel = 360.0 / screenWidth * density

        // 为每个像素保留最新的数据点
        // pixelMap 的 key 是像素坐标 (pixelX, pixelY)，value 是该像素对应的最新数据点
        val pixelMap = mutableMapOf<Pair<Int, Int>, StepDataRealmModel>()

        // Offsetting by 180 and 90 keeps valid coordinates non-negative, so toInt truncation acts
        // as floor. Example for a 1080 by 2400 screen: lonPerPixel = 360 / 1080 * 1.2 = 0.4 and
        // latPerPixel = 180 / 2400 * 1.2 = 0.09. A record at longitude 116.5, latitude 39.9 gives
        // pixelX = 296.5 / 0.4 = 741.25, truncated to 741, and pixelY = 129.9 / 0.09 ≈ 1443.3,
        // truncated to 1443. Its key is therefore (741, 1443).
        lon.forEach { model ->
            // 计算数据点在屏幕上的像素位置
            // 经度范围：-180 ~ 180，转换为 0 ~ 360，然后除以 lonPerPixel
            val pixelX = ((model.longitude + 180.0) / lonPerPixel).toInt()
            // 纬度范围：-90 ~ 90，转换为 0 ~ 180，然后除以 latPerPixel
            val pixelY = ((model.latitude + 90.0) / latPerPixel).toInt()

            val pixelKey = Pair(pixelX, pixelY)

            // 如果该像素还没有数据点，或者当前数据点更新，则更新像素映射
            val existingModel = pixelMap[pixelKey]
            // The comparison is strict, so when two records in one cell share a dataTime, the one
            // seen first is kept.
            if (existingModel == null || model.dataTime > existingModel.dataTime) {
                pixelMap[pixelKey] = model
            }
        }

        // 按时间戳排序，保证轨迹的时间顺序
        val sortedModels = pixelMap.values.sortedBy { it.dataTime }
        // The map iterates in insertion order, not time order. Sorting by dataTime ascending makes
        // the returned track chronological, oldest first.
        val pointsValue = sortedModels.mapTo(ArrayList()) { model ->
            TrackPoint(model.longitude, model.latitude)
        }
        // Used only in the log line below; in this branch it is always Last Year.
        val periodName = when (dataRange) {
            1 -> "Last Year"
            2 -> "Overview"
            else -> "Unknown"
        }
        println("TrackOverview: ${periodName}数据像素密度过滤 - 原始数据: ${lon.size}, 过滤后: ${pointsValue.size}")
        println("TrackOverview: 固定地图范围 - 纬度: ${-90.0} ~ ${90.0}, 经度: ${-180.0} ~ ${180.0}")
        println("TrackOverview: 像素密度 - 纬度/像素: $latPerPixel, 经度/像素: $lonPerPixel")
        return pointsValue
    }

    // 其他情况不显示数据
    return emptyList()
}
