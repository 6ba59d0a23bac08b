/*
 * Drives the track overview screen under Robolectric against step points saved to Realm for four
 * visits: Beijing 2 and 400 days back, Tianjin 10 and 200 days back. Before each test the points
 * are saved and the city parsing runs once, with a local GeocodeServer that the cities test reads
 * its request log from. Each test launches the screen and polls its semantics texts, map
 * annotations, snapshot state or rotation callbacks until the expected figures appear. It then
 * compares them with counts and distances derived from the same seeded lists. Every launched
 * activity is kept in a list so the teardown can destroy it before the server is closed and the
 * singletons are forgotten.
 */
package com.belsaren.android.footprint

import android.app.Activity
import android.app.Application
import android.location.Location
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import app.prefs.PrefsStore
import com.belsaren.android.footprint.Manager.CityDataManager
import com.belsaren.android.footprint.Manager.GuestMembershipManager
import com.belsaren.android.footprint.Manager.LocalGeoManager
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.Manager.UserManager
import com.belsaren.android.footprint.Manager.performIncrementalParsing
import com.belsaren.android.footprint.map.tencent.TencentGeoManager
import com.belsaren.android.footprint.model.CityDataRealmModel
import com.belsaren.android.footprint.model.StepDataRealmModel
import com.belsaren.android.footprint.testing.Midday
import com.belsaren.android.footprint.testing.allWindowNodes
import com.belsaren.android.footprint.testing.click
import com.belsaren.android.footprint.testing.clickInAnyWindow
import com.belsaren.android.footprint.testing.forgetSingletons
import com.belsaren.android.footprint.testing.node
import com.belsaren.android.footprint.testing.nodes
import com.belsaren.android.footprint.testing.prepareAnimatedScreens
import com.belsaren.android.footprint.testing.setMember
import com.belsaren.android.footprint.testing.tapAt
import com.belsaren.android.footprint.testing.texts
import com.belsaren.android.footprint.ui.components.VipSubscriptionActivity
import com.belsaren.android.footprint.ui.components.mapScreen.TransportMode
import com.belsaren.android.footprint.ui.components.trackOverview.GeoJsonLoader
import com.belsaren.android.footprint.ui.components.trackOverview.RegionOutlineGlobeView
import com.belsaren.android.footprint.ui.components.trackOverview.RenderMode
import android.view.MotionEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.Snapshot
import java.time.format.DateTimeFormatter
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.annotation.annotations
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager
import io.realm.kotlin.ext.query
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import servers.geocode.GeocodeServer
import java.text.DecimalFormat
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId

/** The track overview's ranges, cities, time ranking, track map, globe scenes and carbon page. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class TrackOverviewTest {
    @get:Rule val midday = Midday()
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * Read afresh on each use, so it follows whatever instance the singleton holds after stop
     * forgets it.
     */
    private val realm get() = RealmModelManager.getInstance(app).realm
    /**
     * Created in startup and closed in stop; the cities test reads the paths it was asked for.
     */
    private lateinit var geo: GeocodeServer

    /** Beijing (in geo_city.geojson) and Tianjin (not in it: the geocoder names it), over two years. */
    private lateinit var beijing: List<StepDataRealmModel>
    /**
     * 5 driving points 10 days back, 0.01° apart; with Beijing's 6 they make the month's 11
     * points.
     */
    private lateinit var tianjin: List<StepDataRealmModel>
    /**
     * 3 driving points 200 days back: inside the recent year only, taking its count to 14.
     */
    private lateinit var tianjinEarlier: List<StepDataRealmModel>
    /**
     * 4 walking points 400 days back, reached only by the overview range and its yearly bars.
     */
    private lateinit var older: List<StepDataRealmModel>

    @Before
    fun startup() {
        prepareAnimatedScreens(app)
        // Zeroed so the incremental parsing below starts with no earlier parse time, whatever a
        // previous test stored.
        PrefsStore.getSharedInstance().lastCityDataParsedTime = 0L
        geo = GeocodeServer().apply { pointApp(app) }
        // All four visits are saved before the parsing run, which must see them for both cities to
        // be listed.
        beijing = seed(2, 39.90, 116.40, 6, 0.001, TransportMode.WALKING)
        tianjin = seed(10, 39.13, 117.20, 5, 0.01, TransportMode.DRIVING)
        tianjinEarlier = seed(200, 39.13, 117.20, 3, 0.01, TransportMode.DRIVING)
        older = seed(400, 39.90, 116.40, 4, 0.001, TransportMode.WALKING)
        // The city parsing the app runs when it comes to the foreground (AppLifecycleObserver).
        runBlocking { CityDataManager.getInstance(app).performIncrementalParsing() }
    }

    @After
    fun stop() {
        // The globe animates without end: its composition goes with its activity, so no frame is
        // left pending for the next test's compositions.
        launched.forEach { it.pause().stop().destroy() }
        // Lets the looper run the destroy callbacks for 300 ms before the server closes and the
        // singletons go.
        pause(300)
        geo.close()
        // Each test then builds these managers afresh instead of reusing ones bound to an earlier
        // test's state.
        forgetSingletons(RealmModelManager::class.java, CityDataManager::class.java, LocalGeoManager::class.java,
            TencentGeoManager::class.java, GuestMembershipManager::class.java, UserManager::class.java)
    }

    /** [n] points a minute apart from 09:00 of the day [daysAgo] back, going north by [step] degrees. */
    private fun seed(daysAgo: Long, lat: Double, lng: Double, n: Int, step: Double, mode: TransportMode): List<StepDataRealmModel> {
        val zone = ZoneId.systemDefault()
        val day = LocalDate.now(zone).minusDays(daysAgo)
        // Epoch seconds of 09:00 local time on that day; point i is i × 60 s later, so 6 points
        // run from 09:00 to 09:05.
        val start = day.atTime(9, 0).atZone(zone).toEpochSecond()
        val points = (0 until n).map { i ->
            StepDataRealmModel().apply {
                // transportWay stores the enum's ordinal; latitude grows by i × step, so Beijing's
                // 6 points at 0.001° span 0.005°, about 0.56 km.
                dataTime = start + i * 60; latitude = lat + i * step; longitude = lng; transportWay = mode.ordinal
                // Year, day of month and day of year all come from the same local date as the
                // time.
                year = day.year; this.day = day.dayOfMonth; dayOfThisyear = day.dayOfYear
            }
        }
        // Blocks until saved, so the points exist before the parsing or the screen reads them.
        runBlocking { RealmModelManager.getInstance(app).saveStepDataList(points) }
        return points
    }

    /**
     * Advances the main looper's clock in 50 ms steps and sleeps 20 ms of real time per step so
     * work on other threads can progress; 1000 ms is 20 steps, 300 ms is 6.
     */
    private fun pause(millis: Long = 1000) = repeat((millis / 50).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }

    private fun Activity.await(what: String, done: () -> Boolean) {
        // A 20 s wall-clock limit; each failed check advances the looper by 200 ms, and the
        // timeout message lists the screen's texts.
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; texts: ${texts()}" }
            pause(200)
        }
    }

    /**
     * Every activity a test builds, destroyed in stop so no globe animation outlives its test.
     */
    private val launched = ArrayList<ActivityController<*>>()

    /**
     * setup drives create, start and resume; the 2 s pause lets the first load and animations run.
     */
    private fun launch(): Activity =
        Robolectric.buildActivity(TrackOverviewActivity::class.java).setup().also { launched.add(it) }.get().also { pause(2000) }

    /**
     * Reads the text that follows the label in the screen's text order, which is the figure shown
     * with a statistic. With the label absent, indexOf gives -1 and the first text is returned.
     */
    private fun Activity.shownAfter(label: Int) = texts().let { it.getOrNull(it.indexOf(getString(label)) + 1) }

    /** Moves the vertical pager to [page] (its lazy layout's scroll-to-index action). */
    private fun Activity.page(page: Int) {
        // The first node with a scroll-to-index action is taken as the pager; the 1.5 s pause lets
        // the page settle.
        nodes().first { it.config.getOrNull(SemanticsActions.ScrollToIndex) != null }
            .config[SemanticsActions.ScrollToIndex].action!!(page)
        pause(1500)
    }

    /**
     * Sums the straight distances of successive points in list order. A concatenated list
     * therefore also counts the hop from one list's last point to the next one's first.
     */
    private fun meters(points: List<StepDataRealmModel>) = points.zipWithNext().sumOf { (a, b) ->
        FloatArray(1).also { Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, it) }[0].toDouble()
    }

    @Test
    fun dateRangeChipsShowTheRangesStatisticsAndOverviewNeedsVip() {
        val screen = launch()
        // The month is the default range: 11 points are Tianjin's 5 and Beijing's 6.
        screen.await("the month's points") { screen.shownAfter(R.string.track_overview_label_track_count) == "11" }
        val km = meters(tianjin + beijing) / 1000
        // Commas are thousands separators in the shown figure; the tolerance is 0.5% of the
        // expected kilometres.
        val shownKm = screen.shownAfter(R.string.track_overview_label_track_distance)!!.replace(",", "").toDouble()
        assertEquals(km, shownKm, km * 0.005)
        // Per-day averages over 30 days: 11 / 30 shows as 0.37 points, with at most two decimals,
        // and the distance is divided the same way.
        assertTrue(screen.texts().toString(), screen.texts().contains(app.getString(R.string.track_overview_average_stats_format,
            DecimalFormat("#.##").format(11 / 30.0), DecimalFormat("#.##").format(shownKm / 30))))

        screen.click(app.getString(R.string.track_overview_filter_recent_year))
        // The recent year adds the 3 points of 200 days back, giving 14; the 400-day visit stays
        // out.
        screen.await("the year's points") { screen.shownAfter(R.string.track_overview_label_track_count) == "14" }

        // Empties the queue of started activities so the next read finds only the one the VIP
        // button starts.
        while (shadowOf(app).nextStartedActivity != null) Unit
        screen.click(app.getString(R.string.track_overview_filter_overview))
        // The prompt shows in a window of its own, so every window's nodes are searched.
        screen.await("the VIP prompt") { allWindowNodes().any { "会员功能" in it.texts() } }
        clickInAnyWindow("去开通")
        assertEquals(VipSubscriptionActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // The refused overview leaves the year's figures in place.
        assertEquals("14", screen.shownAfter(R.string.track_overview_label_track_count))
    }

    @Test
    fun visitedCitiesAreCountedAndListedWithRankingTreeMapAndCloud() {
        // The parsing in startup must have reached the geocode server's geocoder path before both
        // cities can be named.
        assertTrue(geo.requests.toString(), geo.requests.any { it.startsWith("/ws/geocoder/v1/") })
        // Exactly these two city rows, however many points each city has.
        assertEquals(setOf("北京市", "天津市"), realm.query<CityDataRealmModel>().find().map { it.city }.toSet())
        val screen = launch()
        screen.await("the visited cities") {
            screen.texts().contains(app.getString(R.string.track_overview_visited_cities_count_format, "2"))
        }
        assertTrue(screen.texts().containsAll(listOf("北京市", "天津市")))
        // Page 1's tree map and tag cloud draw on canvases: they have data (no empty note).
        assertTrue("暂无城市数据" !in screen.texts())
        // Page 2: the ranking, by points in the month (Beijing 6, Tianjin 5).
        screen.page(2)
        // Keeps the two names in the order page 2 lists them.
        val ranking = screen.texts().filter { it == "北京市" || it == "天津市" }
        assertEquals(listOf("北京市", "天津市"), ranking)
    }

    @Test
    fun timeRankingBarsComeFromRealmAndATapSelectsOne() {
        // A member, so the overview range below is not refused with the VIP prompt as in the first
        // test.
        setMember(true)
        // The bars and the selection live in the screen's snapshot state: collect the values of each change.
        val applied = java.util.Collections.synchronizedList(ArrayList<List<Any?>>())
        // Runs for every applied snapshot change, on whatever thread applies it, hence the
        // synchronized list; only changed State objects are kept, by value.
        val observer = Snapshot.registerApplyObserver { changed, _ -> applied += changed.filterIsInstance<State<*>>().map { it.value } }
        // True when one applied change holds all values together; passing a whole list checks for
        // a state whose value equals that list.
        fun shown(vararg values: Any) = synchronized(applied) { applied.any { it.containsAll(values.toList()) } }
        try {
            val zone = ZoneId.systemDefault()
            // Counts points per formatted period in time order, since groupingBy keeps first-seen
            // order; the month gives [(10 days back, 5), (2 days back, 6)].
            fun bars(points: List<StepDataRealmModel>, pattern: String) = points.sortedBy { it.dataTime }
                .groupingBy { DateTimeFormatter.ofPattern(pattern).format(java.time.Instant.ofEpochSecond(it.dataTime).atZone(zone)) }
                .eachCount().toList()
            val screen = launch()
            // Page 1 holds the time ranking.
            screen.page(1)
            val days = bars(tianjin + beijing, "yyyy-MM-dd")
            screen.await("the days' bars") { shown(days) }
            // Taps the last bar, the most recent day, with Beijing's 6 points.
            screen.tapBar(days.size - 1, days.size)
            // The selected day's label and count must appear in the same applied change.
            screen.await("the selected day") { shown(days.last().first, days.last().second) }

            screen.click(app.getString(R.string.track_overview_filter_recent_year))
            // The year range groups by month and adds the visit of 200 days back.
            val months = bars(tianjinEarlier + tianjin + beijing, "yyyy-MM")
            screen.await("the months' bars") { shown(months) }
            screen.click(app.getString(R.string.track_overview_filter_overview))
            // The overview range also takes in the 400-days-back points, grouped by year.
            val years = bars(tianjinEarlier + tianjin + beijing + older, "yyyy")
            screen.await("the years' bars") { shown(years) }
            // The first bar is the earliest year.
            screen.tapBar(0, years.size)
            screen.await("the selected year") { shown(years.first().first, years.first().second) }
        } finally {
            // The apply observer is global, so it is disposed even when a wait times out.
            observer.dispose()
        }
    }

    /** Taps bar [i] of [n] where the chart under the time ranking label draws it. */
    private fun Activity.tapBar(i: Int, n: Int) {
        // Offsets are written in dp and scaled by density to the pixels of the window.
        val dp = resources.displayMetrics.density
        val label = node(getString(R.string.track_overview_label_time_ranking)).boundsInWindow
        val left = label.left + 2 * dp
        val width = window.decorView.width - 12 * dp - 2 * dp - left
        // n slots share the chart's width, which runs from 2 dp right of the label to 14 dp short
        // of the window's right edge, less 20 dp at each side.
        val slot = (width - 40 * dp) / n
        // The centre of slot i, 150 dp into the chart below the label; with n = 2 and i = 1 the
        // tap lands at left + 20 dp + 4 + 1.5 slots.
        tapAt(left + 20 * dp + 4 + slot * (i + 0.5f), label.bottom + 12 * dp + 2 * dp + 150 * dp)
        pause(500)
    }

    @Test
    fun trackMapGetsTheRangesPointsAndFitsTheCamera() {
        val screen = launch()
        // Walks the view tree a level at a time, each level being the children of the previous
        // level's groups, until a level is empty; exactly one MapView must turn up.
        val mapView = generateSequence(listOf<View>(screen.window.decorView)) { vs ->
            vs.filterIsInstance<ViewGroup>().flatMap { g -> (0 until g.childCount).map(g::getChildAt) }.ifEmpty { null }
        }.flatten().filterIsInstance<MapView>().single()
        // The single polyline manager the screen draws its track with.
        val lines = mapView.annotations.managers.filterIsInstance<PolylineAnnotationManager>().single()
        // The month's 11 points must all be drawn, however they are split among lines.
        screen.await("the month's lines") { lines.annotations.sumOf { it.points.size } == 11 }
        // Compared as a set, so the order of lines and points does not matter.
        val drawn = lines.annotations.flatMap { it.points }.map { it.latitude() to it.longitude() }.toSet()
        assertEquals((tianjin + beijing).map { it.latitude to it.longitude }.toSet(), drawn)

        val map = mapView.getMapboxMap()
        // The bounds visible for the current centre, zoom and padding.
        val shown = map.coordinateBoundsForCamera(CameraOptions.Builder().center(map.cameraState.center)
            .zoom(map.cameraState.zoom).padding(map.cameraState.padding).build())
        // Every month point must lie inside the visible bounds.
        assertTrue("$shown", (tianjin + beijing).all { shown.contains(com.mapbox.geojson.Point.fromLngLat(it.longitude, it.latitude), false) })
        // Zoomed in past 5, as fitting the two nearby cities requires.
        assertTrue(map.cameraState.zoom > 5)
    }

    @Test
    fun globeScenesNeedVipForStylesOneAndTwoAndTheMusicPlaysAndPauses() {
        // Every media file reports 60 s with no preparation delay, so the music player can prepare
        // under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        val screen = launch()
        // The outline style without membership must bring up the prompt.
        screen.click(app.getString(R.string.globe_outline_map))
        screen.await("the VIP prompt") { allWindowNodes().any { "该地图样式需要开通会员后使用" in it.texts() } }
        clickInAnyWindow("取消")
        // Cleared so the wait below sees only outlines loaded after membership is granted.
        GeoJsonLoader.cachedPoints = null

        setMember(true)
        screen.click(app.getString(R.string.globe_outline_map))
        screen.await("the world outlines") { !GeoJsonLoader.cachedPoints.isNullOrEmpty() }
        screen.click(app.getString(R.string.globe_realistic_map))
        // For a member, the realistic style opens without the prompt.
        assertTrue(allWindowNodes().none { "该地图样式需要开通会员后使用" in it.texts() })

        // A tap on the globe opens it full screen with the background music.
        screen.tapAt(screen.window.decorView.width / 2f, 150 * app.resources.displayMetrics.density)
        pause(500)
        screen.await("the music") { "Pause Music" in screen.texts() }
        screen.click("Pause Music")
        // Pausing turns the button into Play Music, and playing turns it back.
        assertTrue("Play Music" in screen.texts())
        screen.click("Play Music")
        assertTrue("Pause Music" in screen.texts())
    }

    @Test
    fun globeTurnsByItselfFollowsADragAndTurnsOnAfterItSlowingDown() {
        val angles = ArrayList<Float>()
        // A bare activity hosting only the globe, so its rotation callbacks can be recorded
        // without the overview screen.
        val screen = Robolectric.buildActivity(ComponentActivity::class.java).setup().also { launched.add(it) }.get()
        screen.setContent {
            // No regions, routes or markers; every reported angle is appended in order.
            RegionOutlineGlobeView(emptyList(), emptyList(), emptyList(), highlightRouteIndex = -1, dotColor = Color.White,
                style = RenderMode.OUTLINE, onRotationChange = { angles += it }, onMarkerClick = {}, modifier = Modifier.fillMaxSize())
        }
        pause(500)
        fun steps(from: Int) = angles.drop(from).zipWithNext { a, b -> b - a }
        // Left alone it turns by -0.002 a frame, averaged over the last four steps.
        assertEquals(-0.002f, steps(angles.size - 5).average().toFloat(), 1e-5f)

        val content = screen.findViewById<View>(android.R.id.content)!!
        val at = IntArray(2).also { content.getLocationInWindow(it) }
        val x = at[0] + content.width / 2f
        val y = at[1] + content.height / 2f
        // The radius the drag is measured against: 85% of half the content's shorter side.
        val radius = minOf(content.width, content.height) / 2f * 0.85f
        // One down time is shared by every event of the gesture.
        val t = android.os.SystemClock.uptimeMillis()
        fun touch(action: Int, dx: Float) {
            // Touches go to the decor view at the content's centre, shifted right by dx pixels.
            screen.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), action, x + dx, y, 0))
            pause(100)
        }
        touch(MotionEvent.ACTION_DOWN, 0f)
        val before = angles.last()
        // Five moves 30 px apart: 150 px to the right in all.
        for (i in 1..5) touch(MotionEvent.ACTION_MOVE, i * 30f)
        // A drag to the right turns the globe back by its length over the radius.
        assertEquals(before - 150f / radius, angles.last(), 1e-4f)
        // The angle count just before release, so the steps after it are the inertial ones.
        val released = angles.size
        touch(MotionEvent.ACTION_UP, 150f)
        // Then it turns on by half the last step a frame, less by 5% each frame.
        val inertia = steps(released - 1).take(5)
        // -15 / radius is half of the last move's -30 / radius.
        assertEquals(-15f / radius, inertia.first(), 1e-4f)
        inertia.zipWithNext { a, b -> assertEquals(a * 0.95f, b, 1e-5f) }
    }

    @Test
    fun carbonPageFiguresComeFromTheRangesDistancesByMode() {
        val screen = launch()
        screen.page(1)
        screen.page(2)
        // Month: a segment counts for the mode of the point it ends at, so the driving ones are
        // Tianjin's, from the earlier visit's last point on (6 × 0.01° ≈ 6.7 km, 0.17 kg/km); walking emits none.
        val drivingKm = meters(listOf(tianjinEarlier.last()) + tianjin) / 1000
        // One decimal with thousands separators, as the page formats kilograms.
        val kg = DecimalFormat("#,##0.0").format(drivingKm * 0.17)
        screen.await("the carbon figures") { screen.texts().contains("$kg kg CO₂") }
        val texts = screen.texts()
        // The driving row lists its distance and then its kilograms right after the mode's name.
        val row = texts.indexOf("驾车")
        assertEquals(listOf(DecimalFormat("#,##0.0").format(drivingKm) + " km", "$kg kg"), texts.subList(row + 1, row + 3))
        // Walking is still listed, though it adds no kilograms.
        assertTrue(texts.contains("步行"))
    }
}
