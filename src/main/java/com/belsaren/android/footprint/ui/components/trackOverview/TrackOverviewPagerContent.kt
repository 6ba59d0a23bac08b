/*
 * Renders one page of a horizontal pager for a track overview screen. Page 0 shows a globe of
 * track points, and every other page shows a scrollable column of statistics. All data arrives as
 * MutableState holders passed to the constructor. The page reads them and writes back only the
 * filter index, the full-screen flag, the style-loaded flag and the VIP prompt flag; the
 * statistics themselves are filled in by other code. The selected time filter index steers most of
 * the page: it picks the map, decides whether the ranking and tree-map sections appear, and is
 * passed to the time ranking view, whose taps launch selectTimeItem on the supplied coroutine
 * scope.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import geo.TrackPoint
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
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.belsaren.android.footprint.Manager.UserManager
import com.belsaren.android.footprint.R
import java.text.DecimalFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds references to shared state holders, not copies of their values. Reading a holder's value
 * inside invoke subscribes the composition to it, so a write from any other owner of the same
 * holder recomposes this page. This class only ever stores 0, 1 or 2 into selectedTimeFilter, the
 * indexes of the three filter labels built below.
 */
internal class TrackOverviewPagerContent(
    private val scrollState: ScrollState,
    private val trackPoints: MutableState<List<TrackPoint>>,
    private val photoCities: MutableState<List<TrackPoint>>,
    private val isGlobeFullScreen: MutableState<Boolean>,
    private val selectedTimeFilter: MutableState<Int>,
    private val showVipPromptDialog: MutableState<Boolean>,
    private val isStyleLoaded: MutableState<Boolean>,
    private val trackPointCount: MutableState<Long>,
    private val trackDistance: MutableState<Double>,
    private val averagePointsPerDay: MutableState<Double>,
    private val averageDistancePerDay: MutableState<Double>,
    private val visitedCitiesCount: MutableState<Int>,
    private val cityLabels: MutableState<List<String>>,
    private val cityDataWithCounts: MutableState<List<Pair<String, Long>>>,
    private val cityDataWithDayCounts: MutableState<List<Pair<String, Long>>>,
    private val cityCloudItems: MutableState<List<CityItem>>,
    private val coroutineScope: CoroutineScope,
    private val timeRankingData: MutableState<List<Pair<String, Long>>>,
    private val selectedTimeItem: MutableState<String?>,
    private val selectedTimeItemCount: MutableState<Int>
) {
    /**
     * Declared as an operator so an instance can be called like a function with the pager scope
     * and page index, for example content(scope, 1). Only page index 0 gets the globe; any other
     * value, whether negative or larger than 1, falls through to the statistics page.
     */
    @Composable
    operator fun invoke(
        pagerScope: PagerScope,
        page: Int
    ) {
        if (page == 0) {
            // Receives the current point lists and the full-screen flag as plain values, so the
            // globe gets fresh arguments each time one of those holders changes.
            TrackGlobePage(
                trackPoints.value,
                photoCities.value,
                {
                    // Flips the shared flag, so two presses in a row return it to its starting
                    // value.
                    isGlobeFullScreen.value = !isGlobeFullScreen.value
                },
                isGlobeFullScreen.value,
                Modifier.fillMaxSize()
            )
        } else {
            // The scroll state comes from the caller, so the scroll position survives
            // recomposition of this page and can be read or reset from outside. Modifier order
            // matters here: the background comes before verticalScroll, so it stays fixed behind
            // the moving content, and the 20dp top padding comes after it, so that padding scrolls
            // away with the content.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black)
                    .verticalScroll(
                        state = scrollState
                    )
                    .padding(
                        start = 0.dp,
                        top = 20.dp,
                        end = 0.dp,
                        bottom = 0.dp
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Groups the 60dp top spacer, the VIP tracking and the filter row. Together with
                // the outer 20dp padding, the filter row starts 80dp below the top of the page.
                Column {
// 添加上面距离
                    Spacer(
                        modifier = Modifier.height(
                            height = 60.dp
                        )
                    )
                    val context = LocalContext.current
                    // remember keeps one UserManager instance across recompositions instead of
                    // calling getInstance again each time this column recomposes.
                    val userManager = remember {
                        UserManager.getInstance(context)
                    }

                    // A local snapshot of userManager.isVip2. It is read when the column first
                    // composes, and after that it is refreshed only by the ON_RESUME observer
                    // below, not polled.
                    var isVipUser by remember {
                        mutableStateOf(value = userManager.isVip2)
                    }

                    // Taken from the composition local, so the observer attaches to whichever
                    // lifecycle owner hosts this composable.
                    val lifecycleOwner = LocalLifecycleOwner.current

                    // Keyed on the lifecycle owner, so the observer is removed and added again if
                    // the owner changes. onDispose removes it when this column leaves composition,
                    // so no observer stays registered after the page is gone.
                    DisposableEffect(key1 = lifecycleOwner) {
                        // Only ON_RESUME is handled, and every other lifecycle event is ignored.
                        // The filter click handler reads isVipUser at the moment of the tap, so it
                        // sees the refreshed value.
                        val observer = LifecycleEventObserver { _, event ->
                            if (event == Lifecycle.Event.ON_RESUME) {
// 回到前台时刷新 VIP 状态
                                isVipUser = userManager.isVip2
                            }
                        }
                        // When an observer is added, the lifecycle replays the events needed to
                        // reach its current state. If the owner is already resumed, ON_RESUME is
                        // delivered at once, so the flag is also refreshed right after
                        // registration.
                        lifecycleOwner.lifecycle.addObserver(observer)
                        onDispose {
                            lifecycleOwner.lifecycle.removeObserver(observer)
                        }
                    }

// 时间筛选选项 - 选择器居中显示
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                horizontal = 16.dp,
                                vertical = 12.dp
                            ),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.Top
                    ) {
                        // The order of this list fixes what each index means: 0 is the
                        // recent-month label, 1 the recent-year label and 2 the overview label.
                        // Every check of selectedTimeFilter in this class depends on that order.
                        listOf(
                            stringResource(
                                R.string.track_overview_filter_recent_month
                            ),
                            stringResource(
                                R.string.track_overview_filter_recent_year
                            ),
                            stringResource(
                                R.string.track_overview_filter_overview
                            )
                        )
                            .forEachIndexed { index, label ->
                                Box(
                                    modifier = Modifier
                                        .clip(
                                            shape = RoundedCornerShape(
                                                size = 6.dp
                                            )
                                        )
                                        .background(
                                            color = if (selectedTimeFilter.value == index) Color.White else Color.Transparent
                                        )
                                        .clickable(
                                            onClick = {
                                                when (index) {
                                                    // Indexes 0 and 1 can be chosen by any user. Tapping
                                                    // the label that is already selected writes the same
                                                    // index again, and MutableState ignores a write of
                                                    // an equal value, so nothing recomposes.
                                                    0, 1 -> {
                                                        selectedTimeFilter.value = index
                                                    }

                                                    else -> {
                                                        // 总览仅对 VIP 开放，否则弹出提示
                                                        if (isVipUser) {
                                                            selectedTimeFilter.value = index
                                                        } else {
                                                            // A non-VIP tap on the overview label leaves the
                                                            // current filter unchanged and only raises the
                                                            // prompt flag. Showing and clearing the dialog is
                                                            // left to whoever owns that state.
                                                            showVipPromptDialog.value = true
                                                        }
                                                    }
                                                }
                                            }
                                        )
                                        .padding(
                                            horizontal = 8.dp,
                                            vertical = 3.dp
                                        )
                                ) {
                                    // The box clips before it draws its background and before
                                    // clickable, so both the white fill and the press ripple
                                    // follow the 6dp corners. Its padding comes after clickable,
                                    // so the whole pill, padding included, responds to taps. A
                                    // selected label is black, medium-weight text on white; an
                                    // unselected label is white, normal-weight text over the
                                    // page's black.
                                    Text(
                                        text = label,
                                        color = if (selectedTimeFilter.value == index) Color.Black else Color.White,
                                        fontSize = 12.sp,
                                        fontWeight = if (selectedTimeFilter.value == index
                                        ) {
                                            FontWeight.Medium
                                        } else {
                                            FontWeight.Normal
                                        }
                                    )
                                }
                                // A spacer follows only indexes 0 and 1, so the three labels get
                                // two 8dp gaps and nothing trails the last label.
                                if (index < 2) {
                                    Spacer(
                                        modifier = Modifier.width(
                                            width = 8.dp
                                        )
                                    )
                                }
                            }
                    }
                }

// 上方地图区域，叠加轨迹统计数字
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(
                            ratio = 4f / 3f
                        ),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The enclosing box keeps a 4:3 aspect ratio, so at 360dp wide the map area is
                    // 270dp tall. Filter 2 swaps in OverviewTrackMap, which takes no style
                    // callback and gets no dimming layer. Filters 0 and 1 use TrackMapContent
                    // under a half-transparent overlay.
                    if (selectedTimeFilter.value == 2) {
                        OverviewTrackMap(
                            trackPoints.value,
                            Modifier
                                .fillMaxSize()
                                .background(Color.Black)
                        )
                    } else {
                        // Receives the filter index along with the points. Whenever
                        // TrackMapContent calls the callback, it sets isStyleLoaded to true;
                        // nothing in this class sets that flag back to false.
                        TrackMapContent(
                            trackPoints.value,
                            selectedTimeFilter.value,
                            {
                                isStyleLoaded.value = true
                                // Writes a fixed message to standard output, with no state in it.
                                println(
                                    message = "TrackOverview: \u5730\u56fe\u52a0\u8f7d\u5b8c\u6210"
                                )
                            }
                        )
                        // Drawn after the map inside the same box, so this 50% black layer covers
                        // the map and sits under the numbers column that follows it.
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .background(Color.Black.copy(alpha = 0.5f))
                        )
                    }
                    // Centred in the map box, then moved 8dp up. The 16dp padding comes after the
                    // offset, so it moves together with the text.
                    Column(
                        modifier = Modifier
                            .align(alignment = Alignment.Center)
                            .offset(
                                y = (-8).dp
                            )
                            .padding(16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = stringResource(
                                R.string.track_overview_label_track_count
                            ),
                            color = Color.White,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Normal
                        )
                        Spacer(
                            modifier = Modifier.height(
                                height = 2.dp
                            )
                        )
                        // The "####" pattern prints the count with no grouping and no decimals, so
                        // 12345 becomes "12345".
                        Text(
                            text = DecimalFormat("####").format(
                                trackPointCount.value
                            ),
                            color = Color.White,
                            fontSize = 48.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(
                            modifier = Modifier.height(
                                height = 4.dp
                            )
                        )
                        Text(
                            text = stringResource(
                                R.string.track_overview_label_track_distance
                            ),
                            color = Color.White,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Normal
                        )
                        Spacer(
                            modifier = Modifier.height(
                                height = 2.dp
                            )
                        )
                        // "#,###.##" groups thousands and keeps at most two decimals, using
                        // DecimalFormat's default half-even rounding. In a locale that groups with
                        // commas, 12345.678 becomes "12,345.68"; trailing zeros are dropped, so
                        // 5.0 shows as "5".
                        Text(
                            text = DecimalFormat("#,###.##").format(
                                trackDistance.value
                            ),
                            color = Color.White,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }

// 平均统计数据区域 - 黑色背景
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.Black)
                        .padding(
                            start = 12.dp,
                            top = 12.dp,
                            end = 12.dp,
                            bottom = 12.dp
                        ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
// 平均统计数据 - 靠左对齐，单行显示
                    Text(
                        text = stringResource(
                            R.string.track_overview_average_stats_format,
                            DecimalFormat("#.##").format(
                                averagePointsPerDay.value
                            ),
                            DecimalFormat("#.##").format(
                                averageDistancePerDay.value
                            )
                        ),
                        modifier = Modifier.fillMaxWidth(),
                        color = Color.White,
                        fontSize = 14.sp
                    )
                    // Separates the averages line above from the divider. Both averages there are
                    // formatted with "#.##", so 3.456 becomes "3.46" and 7.0 becomes "7", and both
                    // are then filled into one format string resource.
                    Spacer(
                        modifier = Modifier.height(
                            height = 8.dp
                        )
                    )

// 添加灰色分割线
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(
                                0.5f.dp
                            )
                            .background(
                                color = Color.White.copy(
                                    alpha = 0.3f
                                )
                            )
                    )
                    Spacer(
                        modifier = Modifier.height(
                            height = 8.dp
                        )
                    )
                    // The count goes straight into the format string resource. The number shown is
                    // whatever visitedCitiesCount holds, which this class never compares with the
                    // length of cityLabels.
                    Text(
                        text = stringResource(
                            R.string.track_overview_visited_cities_count_format,
                            visitedCitiesCount.value
                        ),
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium
                    )
                    // Precedes the label view. In that view each label is wrapped in a CityTagItem
                    // with 0.0, 0.0 and false as its other three arguments, kept in the order of
                    // cityLabels.
                    Spacer(
                        modifier = Modifier.height(
                            height = 8.dp
                        )
                    )

// 已去过的城市标签
                    ExpandableCityLabelsView(
                        cityLabels.value.map { CityTagItem(it, 0.0, 0.0, false) },
                        Modifier
                            .fillMaxWidth()
                            .padding(
                                horizontal = 2.dp
                            )
                    )
                }

// 城市排行榜 - 只在"最近一年"和"总览"模式下显示
                if (selectedTimeFilter.value == 1 || selectedTimeFilter.value == 2
                ) {
                    // Built only for filters 1 and 2. With filter 0, both this section and the
                    // tree map are left out of composition entirely, not merely hidden.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(Color.Black)
                            .padding(
                                start = 12.dp,
                                top = 12.dp,
                                end = 12.dp,
                                bottom = 12.dp
                            )
                    ) {
                        Text(
                            text = stringResource(
                                R.string.track_overview_label_city_ranking
                            ),
                            color = Color.White,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium
                        )
                        Spacer(
                            modifier = Modifier.height(
                                height = 12.dp
                            )
                        )
                        // An empty list is treated as not yet loaded and shows the loading text. A
                        // non-empty list is cut to its first 15 entries in the order given, so any
                        // sorting must happen before the list reaches this state. Each count is
                        // converted from Long to Int for the list view.
                        if (cityDataWithCounts.value.isNotEmpty()) {
                            CityRankingListView(
                                cityDataWithCounts.value.take(15).map { Pair(it.first, it.second.toInt()) },
                                Modifier.fillMaxWidth()
                            )
                        } else {
// 数据为空时显示加载占位
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(
                                        height = 100.dp
                                    ),
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    text = stringResource(
                                        R.string.track_overview_loading_ranking
                                    ),
                                    color = Color.Gray,
                                    fontSize = 14.sp
                                )
                            }
                        }
                    }
                }

// 城市停留时长树图 - 只在"最近一年"和"总览"模式下显示
                if (selectedTimeFilter.value == 1 || selectedTimeFilter.value == 2
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(Color.Black)
                            .padding(
                                start = 12.dp,
                                top = 12.dp,
                                end = 12.dp,
                                bottom = 12.dp
                            )
                    ) {
                        Text(
                            text = stringResource(
                                R.string.track_overview_label_city_stay_distribution
                            ),
                            color = Color.White,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium
                        )
                        Spacer(
                            modifier = Modifier.height(
                                height = 12.dp
                            )
                        )
                        // Day counts reach the tree map through two conversions: each pair becomes
                        // a CityDataItem with its count as Int, and convertToCityTreeMapData then
                        // builds the view's input. The map is 300dp tall while the empty
                        // placeholder is 200dp, so the section grows when data arrives.
                        if (cityDataWithDayCounts.value.isNotEmpty()) {
                            CityTreeMapView(
                                convertToCityTreeMapData(cityDataWithDayCounts.value.map { CityDataItem(it.first, it.second.toInt()) }),
                                Modifier
                                    .fillMaxWidth()
                                    .height(
                                        height = 300.dp
                                    ),
                                15
                            )
                        } else {
// 数据为空时显示加载占位
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(
                                        height = 200.dp
                                    ),
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    text = stringResource(
                                        R.string.track_overview_loading_city_data
                                    ),
                                    color = Color.Gray,
                                    fontSize = 14.sp
                                )
                            }
                        }

// 添加图例说明
                        Spacer(
                            modifier = Modifier.height(
                                height = 8.dp
                            )
                        )
                        // The legend is shown in both branches, including while the loading
                        // placeholder is visible.
                        Text(
                            text = stringResource(
                                R.string.track_overview_tree_map_legend
                            ),
                            color = Color.Gray,
                            fontSize = 12.sp
                        )
                    }
                }

// 城市标签云 - 显示所有去过的城市
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.Black)
                        .padding(
                            start = 12.dp,
                            top = 12.dp,
                            end = 12.dp,
                            bottom = 12.dp
                        )
                ) {
                    Text(
                        text = stringResource(
                            R.string.track_overview_label_city_tags
                        ),
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium
                    )
                    Spacer(
                        modifier = Modifier.height(
                            height = 12.dp
                        )
                    )
                    // Shown for every filter, with no empty-state placeholder. It receives
                    // cityCloudItems unchanged, in a fixed 200dp box, with 40 and 9 as its last
                    // two arguments.
                    CityCloudView(
                        cityCloudItems.value,
                        Modifier
                            .fillMaxWidth()
                            .height(
                                height = 200.dp
                            ),
                        40,
                        9
                    )
                }

// 时间排行
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.Black)
                        .padding(
                            start = 12.dp,
                            top = 12.dp,
                            end = 12.dp,
                            bottom = 12.dp
                        )
                ) {
                    Text(
                        text = when (selectedTimeFilter.value) {
                            1 -> {
                                stringResource(
                                    R.string.track_overview_label_time_ranking
                                )
                            }

                            2 -> {
                                stringResource(
                                    R.string.track_overview_label_time_ranking
                                )
                            }

                            else -> {
                                stringResource(
                                    R.string.track_overview_label_time_ranking
                                )
                            }
                        },
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium
                    )
                    Spacer(
                        modifier = Modifier.height(
                            height = 12.dp
                        )
                    )
                    // Reading these four values into locals during composition subscribes this
                    // section to all four states. A change to any of them recomposes the ranking
                    // view with a new snapshot.
                    if (timeRankingData.value.isNotEmpty()) {
                        val rankingData = timeRankingData.value
                        val filter = selectedTimeFilter.value
                        val item = selectedTimeItem.value
                        val count = selectedTimeItemCount.value
                        // Each tap launches its own coroutine on the caller's scope, and nothing
                        // here cancels one started by an earlier tap.
                        val onItemSelected = fun(timeKey: String) {
                            coroutineScope.launch {
                                // Passes the state holders themselves, not their values, so
                                // selectTimeItem works on the same state that this section reads
                                // above.
                                selectTimeItem(
                                    timeKey,
                                    selectedTimeFilter,
                                    selectedTimeItem,
                                    selectedTimeItemCount
                                )
                            }
                        }
                        // Each count is narrowed from Long to Int. The view also gets the filter
                        // index, the currently selected key (which may be null), that key's count
                        // and the tap handler.
                        TimeRankingView(
                            rankingData.map { Pair(it.first, it.second.toInt()) },
                            filter,
                            item,
                            count,
                            onItemSelected,
                            Modifier
                                .fillMaxWidth()
                                .height(
                                    height = 200.dp
                                )
                        )
                    } else {
// 数据为空时显示加载占位
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(
                                    height = 200.dp
                                ),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = stringResource(
                                    R.string.track_overview_loading_time_ranking
                                ),
                                color = Color.Gray,
                                fontSize = 14.sp
                            )
                        }
                    }
                }

// 帮助说明
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.Black)
                        .padding(
                            start = 12.dp,
                            top = 12.dp,
                            end = 12.dp,
                            bottom = 12.dp
                        )
                ) {
                    // Opens the help block with 16dp of space, followed by a 0.5dp divider at 30%
                    // white.
                    Spacer(
                        modifier = Modifier.height(
                            height = 16.dp
                        )
                    )

// 添加灰色分割线
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(
                                0.5f.dp
                            )
                            .background(
                                color = Color.White.copy(
                                    alpha = 0.3f
                                )
                            )
                    )
                    Text(
                        text = stringResource(
                            R.string.track_overview_help_content
                        ),
                        color = Color.Gray,
                        fontSize = 12.sp
                    )
                    // The 80dp tail lets the help text scroll up clear of the bottom edge of the
                    // viewport at the end of the page.
                    Spacer(
                        modifier = Modifier.height(
                            height = 80.dp
                        )
                    )
                }
            }
        }
    }
}
