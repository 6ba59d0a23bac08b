package com.belsaren.android.footprint

import android.app.Activity
import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.net.wifi.WifiManager
import com.belsaren.android.footprint.testing.Midday
import org.junit.Rule
import org.robolectric.shadows.ShadowWifiInfo
import android.os.Build
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import app.browser.CoordinateConverter
import com.belsaren.android.footprint.data.TrackDataProvider
import com.belsaren.android.footprint.data.TripDataProvider
import com.belsaren.android.footprint.location.LocationDataRecorder
import com.belsaren.android.footprint.location.LocationManager2
import com.belsaren.android.footprint.location.SystemLocationManager
import com.belsaren.android.footprint.location.WifiAutoGpsManager
import com.belsaren.android.footprint.model.PhotoDataRealmModel
import com.belsaren.android.footprint.service.LocationService
import com.belsaren.android.footprint.testing.forgetSingletons
import com.belsaren.android.footprint.testing.nodes
import com.belsaren.android.footprint.testing.pause
import com.belsaren.android.footprint.testing.prepareAnimatedScreens
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager as MapboxLines
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import org.robolectric.util.ReflectionHelpers
import android.app.Application
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.test.core.app.ApplicationProvider
import app.prefs.PrefsStore
import com.belsaren.android.footprint.Manager.DataCacheManager
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.model.StepDataRealmModel
import com.belsaren.android.footprint.testing.click
import com.belsaren.android.footprint.testing.node
import com.belsaren.android.footprint.testing.singletonField
import com.belsaren.android.footprint.testing.subtree
import com.belsaren.android.footprint.testing.tapAt
import com.belsaren.android.footprint.testing.texts
import com.belsaren.android.footprint.ui.components.VipSubscriptionActivity
import com.mapbox.maps.plugin.annotation.annotations
import com.mapbox.maps.plugin.annotation.generated.CircleAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager
import com.tencent.map.sdk.utilities.visualization.scatterplot.DotScatterPlotOverlay
import com.tencent.tencentmap.mapsdk.maps.MapView
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import io.realm.kotlin.ext.query
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.LocalDate
import java.time.ZoneId
import kotlin.math.abs

/** The main map (engine, track, time filters) and the server-free jobs of its actions. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MapScreenTest {
    @get:Rule val midday = Midday()
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private val prefs get() = PrefsStore.getSharedInstance()
    private val realm get() = RealmModelManager.getInstance(app).realm

    @Before
    fun startup() {
        // The app's singletons outlive a Robolectric test: each test gets them anew, on its own app dir
        // (the old Realm stays open for the last test's screen, which still runs).
        singletonField(PrefsStore::class.java).set(null, PrefsStore::class.java.getDeclaredConstructor(android.content.Context::class.java)
            .apply { isAccessible = true }.newInstance(app))
        forgetSingletons(RealmModelManager::class.java, LocationManager2::class.java, LocationDataRecorder::class.java,
            SystemLocationManager::class.java, WifiAutoGpsManager::class.java, TrackDataProvider::class.java,
            DataCacheManager::class.java, TripDataProvider::class.java)
        prepareAnimatedScreens(app)
    }

    /** Ten points a minute apart from 09:00 of the day [daysAgo] back, walking north from [lat],[lng], each [climb] m up. */
    private fun seed(daysAgo: Long, lat: Double, lng: Double, n: Int = 10, hour: Int = 9, speed: Double = 1.5,
                     climb: Double = 0.0): List<StepDataRealmModel> {
        val zone = ZoneId.systemDefault()
        val day = LocalDate.now(zone).minusDays(daysAgo)
        val start = day.atTime(hour, 0).atZone(zone).toEpochSecond()
        val points = (0 until n).map { i ->
            StepDataRealmModel().apply {
                dataTime = start + i * 60
                latitude = lat + i * 0.001
                longitude = lng
                altitude = 50.0 + i * climb
                this.speed = speed
                distance = if (i == 0) 0.0 else HOP
                year = day.year
                this.day = day.dayOfMonth
                dayOfThisyear = day.dayOfYear
            }
        }
        runBlocking { RealmModelManager.getInstance(app).saveStepDataList(points) }
        return points
    }

    private val opened = mutableListOf<org.robolectric.android.controller.ActivityController<MainMapActivity>>()

    /** Ends the screens a test opened, so their loaders stop before the next test's app starts. */
    @After
    fun close() {
        opened.reversed().forEach { it.pause().stop().destroy() }
        pause()
    }

    private fun open() = Robolectric.buildActivity(MainMapActivity::class.java).setup().also { opened += it }

    private fun launch(international: Boolean): Activity {
        prefs.mapUseInternationalMap = international
        val activity = open().get()
        pause(4000)
        return activity
    }

    private fun Activity.tap(text: String) {
        val b = node(text).boundsInWindow
        tapAt(b.center.x, b.center.y)
        pause()
    }

    @Test
    fun detailPanelOpensOnTodaysPoints() {
        val today = seed(0, 39.90, 116.40)
        val activity = launch(international = false)

        activity.tap(app.getString(R.string.map_control_detail_desc))
        pause(2000)
        assertTrue(activity.texts().any { it == app.getString(R.string.data_point_total_count) + today.size })
    }

    // ---- the engines' kept state ----

    private fun <T : View> View.find(type: Class<T>): T? = when {
        type.isInstance(this) -> type.cast(this)
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(type) }
        else -> null
    }

    private fun Activity.tencent(): TencentMap = window.decorView.find(MapView::class.java)!!.map
    private fun Activity.mapbox(): com.mapbox.maps.MapView? = window.decorView.find(com.mapbox.maps.MapView::class.java)

    /** The current track as drawn: the track lines and the track's dot layer (z-index 1). */
    private fun TencentMap.track(): List<LatLng> = polylines.filter { it.polylineOptions.zIndex == 1 }.flatMap { it.points } +
        dots(1)

    private fun TencentMap.dots(zIndex: Int): List<LatLng> = vectorOverlays.filterIsInstance<DotScatterPlotOverlay>()
        .filter { it.provider.zIndex == zIndex }.flatMap { o -> o.provider.data.map { it.latLng } }

    private fun gcj(p: StepDataRealmModel) = CoordinateConverter.wgs84ToGcj02(p.longitude, p.latitude).let { LatLng(it.second, it.first) }

    private fun assertSamePoints(expected: List<LatLng>, drawn: List<LatLng>) {
        fun key(p: LatLng) = "%.6f,%.6f".format(p.latitude, p.longitude)
        assertEquals(expected.map(::key).sorted(), drawn.map(::key).sorted())
    }

    /** Moves the bottom bar's time filter as a finger does: a tap on the carousel's left or right strip per step. */
    private fun Activity.stepFilter(steps: Int) {
        val labels = listOf(R.string.time_range_lifetime, R.string.time_range_custom, R.string.time_range_today,
            R.string.time_range_yesterday, R.string.time_range_seven_days).map(app::getString)
        val row = nodes().firstNotNullOf { n ->
            if (n.texts().none { it in labels }) null
            else generateSequence(n) { it.parent }.firstOrNull { SemanticsProperties.HorizontalScrollAxisRange in it.config }
        }.boundsInWindow
        repeat(abs(steps)) {
            tapAt(if (steps < 0) row.left + row.width * 0.1f else row.right - row.width * 0.1f, row.center.y)
            pause(1500)
        }
        pause(2000)
    }

    /** The data card's two lines for [label]: "<label>已记录 n 个足迹点" and the distance in km. */
    private fun Activity.assertCard(label: Int, count: Int, km: Double? = null) {
        val texts = texts()
        val countLine = app.getString(label) + app.getString(R.string.data_info_recorded_prefix) + " $count " +
            app.getString(R.string.data_info_recorded_suffix)
        assertTrue("$countLine in $texts", countLine in texts)
        if (km == null) return
        val distanceLine = app.getString(R.string.data_info_total_distance) + " %.2f ".format(km) + app.getString(R.string.unit_km)
        assertTrue("$distanceLine in $texts", distanceLine in texts)
    }

    /** A fix reaches the app's location manager, as the recording service hands it on. */
    private fun fixArrives(lat: Double, lng: Double, altitude: Double = 12.0, speed: Float = 2.5f) {
        LocationManager2.getInstance(app).handleLocationUpdate(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; accuracy = 8f; this.altitude = altitude; this.speed = speed
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }, "GPS")
        pause(1500)
    }

    // ---- job 1: the time filters ----

    @Test
    fun eachTimeFilterHandsTheEngineItsRangeAndTheCardShowsItsCountAndDistance() {
        val today = seed(0, 39.90, 116.40, speed = 3.0)
        val yesterday = seed(1, 39.80, 116.40)
        val threeDaysAgo = seed(3, 39.75, 116.40) // ends about 4.6 km short of yesterday's start
        val old = seed(20, 39.50, 116.40)
        val dayKm = 9 * HOP / 1000
        val a = launch(international = false)
        val map = a.tencent()

        // the screen opens on 今天
        assertSamePoints(today.map(::gcj), map.track())
        a.assertCard(R.string.data_info_today, 10, dayKm)
        // its average speed: the day's distance (great-circle hops, as the card sums them) over its nine minutes
        val avg = app.getString(R.string.running_avg_speed) + " %.1f km/h".format(9 * GREAT_CIRCLE_HOP / 540 * 3.6)
        assertTrue(a.texts().toString(), a.texts().any { it.startsWith(avg) })

        a.stepFilter(1)
        assertSamePoints(yesterday.map(::gcj), map.track())
        a.assertCard(R.string.data_info_yesterday, 10, dayKm)

        a.stepFilter(1)
        assertSamePoints((today + yesterday + threeDaysAgo).map(::gcj), map.track())
        a.assertCard(R.string.data_info_seven_days, 30) // its distance joins the days end to end
        // each day's own distance over its nine minutes, not the jumps and nights between; the top speed is today's 3 m/s
        val speeds = avg + "，" + app.getString(R.string.running_max_speed) + " 10.8 km/h"
        assertTrue(a.texts().toString(), speeds in a.texts())
    }

    @Test
    fun aFixWhileTheMapIsOpenJoinsTheTodayCardOnceWithItsDistance() {
        seed(0, 39.90, 116.40)
        val a = launch(international = false)
        SyncState.isRunning = true // the app is in the foreground, as AppLifecycleObserver marks it
        // One hop on from the last seeded point: the recorder writes it to the day file and to Realm. The screen
        // takes the fix when the main looper runs; the recorder (on its own thread) has written it by then.
        LocationManager2.getInstance(app).handleLocationUpdate(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 39.910; longitude = 116.40; accuracy = 8f
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }, "GPS")
        val end = System.currentTimeMillis() + 5_000
        while (realm.query<StepDataRealmModel>().count().find() < 11 && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(11L, realm.query<StepDataRealmModel>().count().find())
        pause(1500)
        a.assertCard(R.string.data_info_today, 11, 10 * HOP / 1000)
        // 累计 and the overview's years count the fix once, though the recorder's day file and Realm both hold it
        a.stepFilter(-2)
        a.assertCard(R.string.data_info_lifetime, 11)
        assertEquals(11, runBlocking { TrackDataProvider.getInstance(app).getLifetimeTrackAll() }.size)
        assertEquals(listOf(LocalDate.now().year.toString() to 11), runBlocking { TrackDataProvider.getInstance(app).getAllYearStats() })
    }

    @Test
    fun lifetimeFilterDrawsEveryPointAndTheCardCountsThemAll() {
        val all = seed(0, 39.90, 116.40) + seed(1, 39.80, 116.40) + seed(20, 39.50, 116.40)
        val a = launch(international = false)
        a.stepFilter(-2)
        // distinct: a viewport load begun before the point count is known may add some of them a second time
        assertSamePoints(all.map(::gcj), a.tencent().dots(2).distinct())
        a.assertCard(R.string.data_info_lifetime, 30, 27 * HOP / 1000)
    }

    @Test
    fun customRangeStepsBackToTheWholePreviousMonth() {
        val today = LocalDate.now(ZoneId.systemDefault())
        fun daysAgo(day: LocalDate) = java.time.temporal.ChronoUnit.DAYS.between(day, today)
        seed(0, 39.90, 116.40)
        val lastMonth = seed(daysAgo(today.minusMonths(1).withDayOfMonth(10)), 39.70, 116.40) +
            seed(daysAgo(today.minusMonths(1).withDayOfMonth(20)), 39.65, 116.40)
        seed(daysAgo(today.minusMonths(2).withDayOfMonth(10)), 39.60, 116.40)
        val a = launch(international = false)
        a.stepFilter(-1) // 自定义 opens on this month
        a.click("-")
        pause()
        assertSamePoints(lastMonth.map(::gcj), a.tencent().track())
        a.assertCard(R.string.data_info_current, 20)
    }

    // ---- job 2: the lifetime view loads by viewport ----

    @Test
    fun lifetimeViewLoadsThePointsInsideTheViewportAsTheCameraMoves() {
        // From 100,000 points on, the lifetime view loads the viewport's points only (here a far-off bulk at one spot)
        realm.writeBlocking {
            repeat(100_000) { i ->
                copyToRealm(StepDataRealmModel().apply { dataTime = 1_600_000_000L + i; latitude = 43.80; longitude = 87.60 })
            }
        }
        val shanghai = seed(5, 31.20, 121.47)
        val beijing = seed(6, 39.90, 116.40)
        val a = launch(international = false)
        val map = a.tencent()
        a.stepFilter(-2)
        for (place in listOf(shanghai, beijing)) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(gcj(place[5]), 14f))
            pause(3000)
            assertSamePoints(place.map(::gcj), map.dots(2))
        }
    }

    // ---- job 3: photo points ----

    @Test
    fun photoPointsAreDrawnFromThePhotoTable() {
        prefs.mapShowPhotoData = true
        val photos = listOf(31.2304 to 121.4737, 30.2741 to 120.1551).mapIndexed { i, (lat, lng) ->
            PhotoDataRealmModel().apply { dataTime = 1_700_000_000L + i; latitude = lat; longitude = lng }
        }
        realm.writeBlocking { photos.forEach { copyToRealm(it) } }
        val a = launch(international = false)
        assertSamePoints(photos.map { p -> CoordinateConverter.wgs84ToGcj02(p.longitude, p.latitude).let { LatLng(it.second, it.first) } },
            a.tencent().dots(2))
    }

    // ---- job 4: camera buttons and the lines/points toggle ----

    @Test
    fun zoomLocateAndFollowMoveTheCameraAndTheToggleSwitchesLinesAndPoints() {
        val today = seed(0, 39.90, 116.40)
        val a = launch(international = false)
        val map = a.tencent()

        val zoom = map.cameraPosition.zoom
        a.tap("放大")
        assertEquals(zoom + 1, map.cameraPosition.zoom, 0.01f)
        a.tap("缩小")
        assertEquals(zoom, map.cameraPosition.zoom, 0.01f)

        // 自定义 draws lines; the toggle turns them into dots and back
        a.stepFilter(-1)
        assertTrue(map.polylines.any { it.polylineOptions.zIndex == 1 })
        a.tap(app.getString(R.string.toggle_show_points))
        assertTrue(map.polylines.none { it.polylineOptions.zIndex == 1 })
        assertSamePoints(today.map(::gcj), map.dots(1))
        assertFalse(prefs.showLineOrPoints)
        a.tap(app.getString(R.string.toggle_show_lines))
        assertSamePoints(today.map(::gcj), map.track())
        assertTrue(map.dots(1).isEmpty())

        // a drag frees the camera; 定位 brings it to the fix and then it follows the next one
        fixArrives(39.95, 116.45)
        val view = a.window.decorView.find(MapView::class.java)!!
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200f, 400f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300f, 500f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300f, 500f, 0))
        pause()
        a.tap(app.getString(R.string.map_control_location_desc))
        fun target(lat: Double, lng: Double) = CoordinateConverter.wgs84ToGcj02(lng, lat)
        assertEquals(target(39.95, 116.45).second, map.cameraPosition.target.latitude, 1e-4)
        fixArrives(39.951, 116.451)
        assertEquals(target(39.951, 116.451).second, map.cameraPosition.target.latitude, 1e-4)
        assertEquals(target(39.951, 116.451).first, map.cameraPosition.target.longitude, 1e-4)
    }

    // ---- job 5: the engine pref ----

    @Test
    fun switchingTheEnginePrefSwitchesTheEngineAndOnlyTencentGetsGcj02() {
        val today = seed(0, 39.90, 116.40)
        val a = launch(international = false)
        assertSamePoints(today.map(::gcj), a.tencent().track())
        assertNull(a.mapbox())

        a.tap(app.getString(R.string.map_control_config_desc))
        a.click(app.getString(R.string.config_map_global))
        pause(3000)
        assertTrue(prefs.mapUseInternationalMap)
        assertNull(a.window.decorView.find(MapView::class.java))
        val lines = a.mapbox()!!.annotations.managers.filterIsInstance<MapboxLines>().flatMap { it.annotations }.flatMap { it.points }
        assertSamePoints(today.map { LatLng(it.latitude, it.longitude) }, lines.map { LatLng(it.latitude(), it.longitude()) })
    }

    // ---- job 6: live state card and today panel ----

    @Test
    fun liveCardShowsTheLastFix() {
        val hour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY)
        val today = seed(0, 39.90, 116.40, n = 5, hour = hour)
        val a = launch(international = false)
        fixArrives(today.last().latitude, today.last().longitude, altitude = 123.4, speed = 2.5f)
        assertTrue(a.texts().toString(), "123.40" in a.texts())
    }

    @Test
    fun todayPanelChartsTheHourlyDistanceOfTodaysPoints() {
        val hour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY)
        seed(0, 39.90, 116.40, n = 5, hour = hour, climb = 100.0)
        seed(1, 39.80, 116.40, hour = hour)
        val a = launch(international = false)
        a.click(app.getString(R.string.gesture_hint_swipe_down))
        pause(2000)
        val texts = a.texts()
        // the chart's tooltip stands on the current hour: the four hops of today's points in it
        assertTrue(texts.toString(), app.getString(R.string.chart_time_range_format, hour, hour + 1) in texts)
        val greatCircleHop = Math.toRadians(0.001) * 6_371_000 // the chart sums haversine distances
        assertTrue(texts.toString(), app.getString(R.string.chart_value_meter_format, (4 * greatCircleHop).toFloat()) in texts)
        fun climb() = a.node(app.getString(R.string.stats_label_elevation_gain)).parent!!.subtree().flatMap { it.texts() }.first()
        assertEquals("400", climb())
        // the recorder (the bar's bare 12 dp handle) steps back a day: the panel shows yesterday's flat walk
        val density = app.resources.displayMetrics.density
        a.nodes().first { SemanticsActions.OnClick in it.config && it.texts().isEmpty() &&
            abs(it.boundsInWindow.height - 12 * density) < 2 && it.boundsInWindow.width > a.window.decorView.width * 0.8f }
            .config[SemanticsActions.OnClick].action!!()
        pause(2000)
        a.click(app.getString(R.string.recorder_prev_day))
        pause(2000)
        assertEquals("0", climb())
    }

    // ---- job 7: warnings and the bottom bar's buttons ----

    @Test
    fun warningLineNamesEachStateAndOpensItsScreenAndTheBarOpensSettingsAndOverview() {
        val controller = open()
        val a = controller.get()
        pause(4000)
        while (shadowOf(app).nextStartedActivity != null) Unit
        fun warning(text: Int, opens: (Intent) -> Boolean) {
            controller.pause().resume()
            pause(2000)
            a.click(app.getString(text))
            val next = shadowOf(app).nextStartedActivity
            assertTrue("$next", next != null && opens(next))
        }
        val appDetails = { i: Intent -> i.action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS }
        warning(R.string.map_warning_location_permission, appDetails)

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", "Xiaomi")
        warning(R.string.map_warning_battery_optimization, appDetails)

        ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", "robolectric")
        prefs.apply { enableNightLowPowerMode = true; nightModeStartHour = 0; nightModeEndHour = 24 }
        warning(R.string.map_warning_night_low_power) { it.component?.className == NightLowPowerModeActivity::class.java.name }

        // on a whitelisted Wi-Fi the GPS pauses (as LocationService starts the watch); this state outranks the night
        prefs.apply { enableWifiAutoGpsControl = true; wifiAutoGpsSsidList = "[\"HomeWifi\"]" }
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(
            ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID("HomeWifi") })
        WifiAutoGpsManager.getInstance(app).startMonitoring(LocationManager2.getInstance(app))
        warning(R.string.map_warning_wifi_gps_paused) { it.component?.className == WifiAutoGpsActivity::class.java.name }

        a.tap(app.getString(R.string.desc_left_button))
        assertEquals(SettingsActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        a.tap(app.getString(R.string.desc_right_button))
        assertEquals(TrackOverviewActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    private companion object {
        /** Metres between two seeded neighbours (0.001° of latitude). */
        val HOP = FloatArray(1).also { Location.distanceBetween(39.900, 116.40, 39.901, 116.40, it) }[0].toDouble()
        /** The same hop as a haversine distance on a 6,371 km sphere. */
        val GREAT_CIRCLE_HOP = Math.toRadians(0.001) * 6_371_000
    }
}
