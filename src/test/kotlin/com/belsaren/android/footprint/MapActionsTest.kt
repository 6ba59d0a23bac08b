/*
 * Robolectric UI tests for MainMapActivity on a 411×891 dp screen. Most tests seed ten Realm
 * points for today, launch the activity and drive it through the testing helpers. They then check
 * prefs, the Tencent or Mapbox map view, Realm, the day's ignored-timestamp file, started intents
 * and toasts. Geocoding and place search go to a local GeocodeServer. Launched controllers are
 * kept for teardown, and launch discards intents started while the screen opens, so intent checks
 * see only what the test itself started.
 */
package com.belsaren.android.footprint

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.test.core.app.ApplicationProvider
import app.browser.CoordinateConverter
import app.prefs.PrefsStore
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.data.TrackDataProvider
import com.belsaren.android.footprint.data.TripDataProvider
import com.belsaren.android.footprint.location.LocationDataRecorder
import com.belsaren.android.footprint.location.LocationManager2
import com.belsaren.android.footprint.map.search.MapSearchManager
import com.belsaren.android.footprint.map.tencent.TencentGeoManager
import com.belsaren.android.footprint.model.StepDataRealmModel
import com.belsaren.android.footprint.testing.Midday
import com.belsaren.android.footprint.testing.asMember
import com.belsaren.android.footprint.testing.click
import com.belsaren.android.footprint.testing.clickInAnyWindow
import com.belsaren.android.footprint.testing.clickLast
import com.belsaren.android.footprint.testing.enter
import com.belsaren.android.footprint.testing.forgetSingletons
import com.belsaren.android.footprint.testing.node
import com.belsaren.android.footprint.testing.pause
import com.belsaren.android.footprint.testing.prepareAnimatedScreens
import com.belsaren.android.footprint.testing.tapAt
import com.belsaren.android.footprint.testing.slide
import com.belsaren.android.footprint.testing.texts
import com.belsaren.android.footprint.ui.components.VipSubscriptionActivity
import com.tencent.map.sdk.utilities.visualization.scatterplot.DotScatterPlotOverlay
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
import com.tencent.tencentmap.mapsdk.maps.MapView
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import io.realm.kotlin.ext.query
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import servers.geocode.GeocodeServer
import java.io.File
import java.time.LocalDate
import java.time.ZoneId
import java.util.Locale
import kotlin.math.abs

/** The actions on the main map (config, search, point sheet, detail panel, share, record mode, notice). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MapActionsTest {
    @get:Rule val midday = Midday()
    /**
     * A getter, because each test has its own Application.
     */
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private val prefs get() = PrefsStore.getSharedInstance()
    /**
     * A getter, so it follows the manager rebuilt after dropSingletons.
     */
    private val realm get() = RealmModelManager.getInstance(app).realm
    /**
     * Set by startGeocoder, or directly by a test, so dropSingletons can close it.
     */
    private var geo: GeocodeServer? = null
    /**
     * The default locale at construction, put back after each test because one test switches to
     * Chinese.
     */
    private val locale = Locale.getDefault()
    /**
     * Every controller that launch builds, in launch order; teardown destroys them newest first.
     */
    private val screens = mutableListOf<ActivityController<MainMapActivity>>()

    @Before
    fun startup() {
        prepareAnimatedScreens(app)
    }

    /** Singletons keep the first test's dirs and caches: each test starts with fresh ones. */
    @After
    fun dropSingletons() {
        // Compose's main dispatcher outlives the test: let it run dry, or the next test's screen never recomposes.
        screens.reversed().forEach { it.pause().stop().destroy() }
        pause()
        geo?.close()
        Locale.setDefault(locale)
        // Dropped only after the screens and the geocoder are gone, so the next test's getInstance
        // builds on its own app.
        forgetSingletons(RealmModelManager::class.java, LocationDataRecorder::class.java, TrackDataProvider::class.java,
            TripDataProvider::class.java, TencentGeoManager::class.java)
        // FileProvider keeps each authority's roots (this test's cache dir) in a static map.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .get(null) as MutableMap<*, *>).clear()
    }

    /** Ten points [step] seconds apart from 09:00 today, walking north from 39.90,116.40 (WGS-84). */
    private fun seed(step: Int = 60): List<StepDataRealmModel> {
        // The start is 09:00 local today in epoch seconds. With the default step the last point is
        // at 09:09, 540 s later. Each point is 0.001° (about 111 m) north of the one before, and
        // the altitude rises 1 m per point.
        val zone = ZoneId.systemDefault()
        val day = LocalDate.now(zone)
        val start = day.atTime(9, 0).atZone(zone).toEpochSecond()
        val points = (0 until 10).map { i ->
            StepDataRealmModel().apply {
                dataTime = start + i * step
                latitude = 39.90 + i * 0.001
                longitude = 116.40
                altitude = 50.0 + i
                speed = 1.5
                year = day.year
                this.day = day.dayOfMonth
                dayOfThisyear = day.dayOfYear
            }
        }
        // Saved in one call on a blocking coroutine, so the rows exist before launch. The list is
        // returned so tests can compare against its values.
        runBlocking { RealmModelManager.getInstance(app).saveStepDataList(points) }
        return points
    }

    /**
     * Kept in geo so that teardown closes it.
     */
    private fun startGeocoder() = GeocodeServer().also { geo = it; it.pointApp(app) }

    private fun Activity.waitFor(what: String, cond: () -> Boolean) {
        // At most 60 checks, 250 ms apart, for about 15 s. The error lists the texts on screen at
        // the time.
        repeat(60) { if (cond()) return; pause(250) }
        error("timed out waiting for $what in ${texts()}")
    }

    private fun launch(international: Boolean = false): Activity {
        // Set before the activity is built, so setup already sees it.
        prefs.mapUseInternationalMap = international
        // setup takes the activity through create, start and resume, and the controller is kept
        // for teardown.
        val activity = Robolectric.buildActivity(MainMapActivity::class.java).also { screens += it }.setup().get()
        pause(4000)
        // After a 4 s wait, the activities started while opening are dropped.
        drain()
        return activity
    }

    /** Forgets the activities started so far (coming to the foreground opens the map). */
    private fun drain() { while (shadowOf(app).nextStartedActivity != null) Unit }

    /** The map screen with the detail data panel open (its detail button). */
    private fun openDetailPanel() = launch().also { it.tap(app.getString(R.string.map_control_detail_desc)); pause(2000) }

    /** A finger tap on the node that shows [text] (the map's buttons read raw pointer input). */
    private fun Activity.tap(text: String) {
        // Taps the centre of the node's bounds in the window.
        val b = node(text).boundsInWindow
        tapAt(b.center.x, b.center.y)
        pause()
    }

    private fun <T : View> Activity.view(cls: Class<T>): T {
        // Searches depth-first from the decor view, children in index order, and returns the first
        // instance found. With no match it throws, naming the class.
        fun find(v: View): View? = if (cls.isInstance(v)) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return cls.cast(find(window.decorView) ?: error("no ${cls.simpleName} on screen"))
    }

    /**
     * The map of the first Tencent MapView found.
     */
    private fun Activity.tencentMap(): TencentMap = view(MapView::class.java).map

    /** The chooser started last and the intent it offers. */
    @Suppress("DEPRECATION")
    private fun chooserTarget(): Intent = startedIntent().let {
        // Fails unless the last start was a chooser, then returns the intent it wraps.
        assertEquals(Intent.ACTION_CHOOSER, it.action)
        it.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    /** The activity started next, waiting for work that starts it from another thread. */
    private fun startedIntent(): Intent {
        // Up to 40 tries, 250 ms apart, for about 10 s.
        repeat(40) { shadowOf(app).nextStartedActivity?.let { return it }; pause(250) }
        error("nothing started")
    }

    @Test
    fun configPanelWritesPrefsSwitchesEngineAndRestoresDefaults() {
        seed()
        val activity = launch()
        activity.tap(app.getString(R.string.map_control_config_desc))

        // 显示地名 / 显示建筑: the map follows the prefs from the start (names on, buildings off), then each switch.
        val map = activity.tencentMap()
        // Names are on and buildings off from the start; each switch then flips the pref and the
        // map together.
        assertTrue(map.isPoisEnabled)
        assertFalse(map.isBuilding3dEffectEnable)
        activity.click(app.getString(R.string.config_show_names))
        activity.click(app.getString(R.string.config_show_buildings))
        pause()
        assertFalse(prefs.mapShowAddressName)
        assertTrue(prefs.mapShowBuildings)
        assertFalse(map.isPoisEnabled)
        assertTrue(map.isBuilding3dEffectEnable)

        // A VIP style for a non-member opens the VIP screen and keeps the style.
        activity.click(app.getString(R.string.map_style_satellite))
        // For a non-member, the satellite style opens the VIP screen and the display type stays 0.
        assertEquals(VipSubscriptionActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
        assertEquals(0, prefs.mapDisplayType)

        // Line width: the slider under its title, released at 6.
        activity.slide(app.getString(R.string.config_line_width_title), 6f)
        pause()
        // Releasing the slider at 6 stores 6, and the route still has polylines.
        assertEquals(6, prefs.mapDrawLineWidth)
        assertTrue(activity.tencentMap().polylines.isNotEmpty())

        activity.click(app.getString(R.string.config_map_global))
        pause(2000)
        assertTrue(prefs.mapUseInternationalMap)
        // Throws unless a Mapbox MapView is now on screen.
        activity.view(com.mapbox.maps.MapView::class.java)
        assertTrue(app.getString(R.string.config_map_global_style_title) in activity.texts())

        activity.click(app.getString(R.string.config_restore_default))
        // Restoring defaults gives width 2 and that color string.
        assertEquals(2, prefs.mapDrawLineWidth)
        assertEquals("0xFFFF0000", prefs.mapDrawLineColor)
    }

    @Test
    fun tappedPointOpensItsSheetWithAddressSharesAndDeletes() {
        startGeocoder()
        val points = seed()
        val activity = launch()
        activity.click(app.getString(R.string.time_range_lifetime))
        pause(2000)
        val p = points[3]
        val map = activity.tencentMap()
        // Seeded points are WGS-84; the camera move and the projection use the converted
        // coordinates.
        val (gLng, gLat) = CoordinateConverter.wgsToGcj(p.longitude, p.latitude)
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(gLat, gLng), 16f))
        pause()
        val at = map.projection.toScreenLocation(LatLng(gLat, gLng))
        val mapView = activity.view(MapView::class.java)
        // The tap lands 10 dp below the point's screen position, scaled to pixels by density.
        activity.tapAt(at.x.toFloat(), at.y + 10 * app.resources.displayMetrics.density, mapView)
        // The sheet shows point 3's latitude, 39.903, to five decimals.
        activity.waitFor("the point sheet") { activity.texts().any { it.startsWith("坐标(39.90300") } }
        activity.waitFor("the address") { "地址：北京市" in activity.texts() }

        activity.click("留言")
        // The shared text carries the stored WGS-84 coordinates, not the converted ones.
        assertTrue(chooserTarget().getStringExtra(Intent.EXTRA_TEXT)!!.contains("ll=${p.latitude},${p.longitude}"))

        // "打开": no map app is installed, so Amap falls back to geo: (WGS-84); the last item offers a geo: chooser.
        activity.click("打开")
        clickInAnyWindow("高德地图")
        // The geo: URI uses the WGS-84 coordinates, with the URI-encoded address as its label.
        assertEquals("geo:${p.latitude},${p.longitude}?q=${p.latitude},${p.longitude}(${Uri.encode("北京市")})", startedIntent().data.toString())
        activity.click("打开")
        clickInAnyWindow("Google地图 / 其它地图应用")
        val geo = chooserTarget()
        assertEquals(Intent.ACTION_VIEW, geo.action)
        assertEquals("geo:${p.latitude},${p.longitude}?q=${p.latitude},${p.longitude}(${Uri.encode("北京市")})", geo.data.toString())

        activity.click("删除")
        pause(2000)
        // Deleting removes the point from Realm and writes its time in seconds to today's
        // _ignored.csv in the external files dir.
        assertEquals(9, realm.query<StepDataRealmModel>().count().find().toInt())
        assertTrue(realm.query<StepDataRealmModel>("dataTime == $0", p.dataTime).find().isEmpty())
        val ignored = File(app.getExternalFilesDir(null), "${LocationDataRecorder.dayKey(System.currentTimeMillis())}_ignored.csv")
        assertTrue(ignored.readLines().contains(p.dataTime.toString()))

        // The sheet now shows the day's last point; "view the day's track" closes it.
        activity.click("查看当天轨迹")
        pause()
        assertFalse("查看当天轨迹" in activity.texts())
    }

    @Test
    fun placeSearchListsPlacesAndChoosingOneMovesTheCamera() {
        val geo = startGeocoder()
        val activity = launch()
        activity.tap(app.getString(R.string.map_control_search_desc))
        val search = app.getString(R.string.search_place_button)
        // An empty keyword asks no server.
        activity.clickLast(search)
        pause()
        assertTrue(geo.requests.isEmpty())

        activity.enter(app.getString(R.string.search_place_hint), "北京南站")
        activity.clickLast(search)
        activity.waitFor("the places") { "北京市丰台区永外大街车站路12号" in activity.texts() }
        // Exactly one request, to the suggestion endpoint with the keyword in its query.
        assertTrue(geo.requests.single().startsWith("/ws/place/v1/suggestion?keyword="))

        activity.click("北京市丰台区永外大街车站路12号")
        pause()
        val target = activity.tencentMap().cameraPosition.target
        // The camera lands on the chosen place within 1e-4°, and the list closes.
        assertEquals(39.86659, target.latitude, 1e-4)
        assertEquals(116.384825, target.longitude, 1e-4)
        assertFalse("北京市丰台区永外大街车站路12号" in activity.texts())
    }

    @Test
    fun placeSearchFallsBackToNominatimWhenTencentRefuses() {
        val geo = GeocodeServer().also { this.geo = it; it.pointApp(app, tencentKey = "") }
        // Calls MapSearchManager directly, with no screen open.
        val places = runBlocking { MapSearchManager.searchPlace("北京南站", null, null) }
        // The requests come in this order: suggestion, search, then /search. Query strings are cut
        // off before comparing.
        assertEquals(listOf("/ws/place/v1/suggestion", "/ws/place/v1/search", "/search"), geo.requests.map { it.substringBefore('?') })
        // The expected WGS-84 point is the place's GCJ-02 coordinates converted back, and the
        // returned place must match it within 1e-6°.
        val (wLng, wLat) = CoordinateConverter.gcj02ToWgs84(116.384825, 39.86659)
        assertEquals("北京南站", places.single().name)
        assertEquals(wLat, places.single().wgsLat, 1e-6)
        assertEquals(wLng, places.single().wgsLng, 1e-6)
    }

    @Test
    fun detailPanelSelectsMultiSelectsPreviewsAndDeletes() {
        val points = seed()
        val activity = openDetailPanel()
        val map = activity.tencentMap()
        // A row's label; point 3, for example, gives "(39.9030,116.4000)". It is formatted in the
        // default locale.
        fun row(i: Int) = "(%.4f,%.4f)".format(points[i].latitude, points[i].longitude)
        // Collects the positions drawn by the scatter overlays at one zIndex: 2 holds the route's
        // dots and 3 the selected ones.
        fun dots(zIndex: Int) = map.vectorOverlays.filterIsInstance<DotScatterPlotOverlay>()
            .filter { it.provider.zIndex == zIndex }.flatMap { o -> o.provider.data.map { it.latLng } }
        // All ten seeded points are drawn at zIndex 2.
        assertEquals(10, dots(2).size)

        // Select: the row's point gets the selected marker (its sheet opens; the list scrolls to it).
        activity.click(row(3))
        pause()
        val (gLng, gLat) = CoordinateConverter.wgs84ToGcj02(points[3].longitude, points[3].latitude)
        // A marker sits at point 3's converted position, within 1e-6°.
        assertTrue(map.markers.any { abs(it.position.latitude - gLat) < 1e-6 && abs(it.position.longitude - gLng) < 1e-6 })

        // Multi-select keeps that point and adds two: red dots on the three.
        activity.click(app.getString(R.string.btn_edit))
        activity.click(row(4))
        activity.click(row(5))
        pause()
        // Point 3 stays selected and points 4 and 5 are added, making three.
        assertEquals(3, dots(3).size)

        // Pre-delete preview: the day's route without them; confirm deletes them.
        activity.click(app.getString(R.string.btn_pre_delete_fmt, 3))
        pause()
        // The preview draws 7 route dots, 10 minus 3, before anything is deleted.
        assertEquals(7, dots(2).size)
        activity.click(app.getString(R.string.btn_confirm_delete_fmt, 3))
        pause(2000)
        // Realm keeps 7 rows, and the three deleted times are in the ignored file.
        assertEquals(7, realm.query<StepDataRealmModel>().count().find().toInt())
        val ignored = File(app.getExternalFilesDir(null), "${LocationDataRecorder.dayKey(System.currentTimeMillis())}_ignored.csv")
        assertTrue(ignored.readLines().containsAll((3..5).map { points[it].dataTime.toString() }))
        // The total-count label followed directly by 7.
        assertTrue(app.getString(R.string.data_point_total_count) + 7 in activity.texts())
    }

    @Test
    fun detailPanelExportsTheDayAsCsv() {
        val points = seed()
        val activity = openDetailPanel()
        activity.click(app.getString(R.string.btn_export))
        // The chooser wraps the CSV share.
        val csv = chooserTarget()
        assertEquals("text/csv", csv.type)
        @Suppress("DEPRECATION")
        assertEquals("${app.packageName}.fileprovider", csv.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)
        val day = LocalDate.now()
        // The export lands in the cache dir, named by today's year, month and day, each
        // zero-padded.
        val lines = File(app.cacheDir, "footprint_daily_%04d%02d%02d.csv".format(day.year, day.monthValue, day.dayOfMonth)).readLines()
        // One header line plus one line per point.
        assertEquals(points.size + 1, lines.size)
        // Each line starts with the time in seconds, then 0, then longitude and latitude to six
        // decimals.
        assertTrue(lines[1].startsWith("${points[0].dataTime},0,116.400000,39.900000,"))
    }

    @Test
    fun detailPanelExportsNothingForAnEmptyDay() {
        val activity = openDetailPanel()
        activity.click(app.getString(R.string.btn_export))
        pause()
        // An empty day shows a toast and starts nothing; the drain in launch is what makes the
        // null check meaningful.
        assertEquals(app.getString(R.string.export_no_data), ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the card is drawn into the shared picture
    fun todayPanelOpensTheTrajectoryCardThatShares() {
        seed(step = 798)
        val activity = launch()
        activity.click(app.getString(R.string.gesture_hint_swipe_down))
        pause()
        // The elevation-gain stat opens the trajectory card.
        activity.click(app.getString(R.string.stats_label_elevation_gain))
        activity.waitFor("the trajectory card") { app.getString(R.string.share_save) in activity.texts() }
        // the day's points span 7,182 s (1.995 h): the card rounds it to 2 h 0 min
        assertTrue(activity.texts().toString(), app.getString(R.string.duration_format_hm, 2, 0) in activity.texts())
        // Robolectric's RenderScript hands out no surfaces: haze's own switch (which haze turns off when
        // RenderScript fails) makes the software-drawn picture use haze's scrim instead of the blur.
        Class.forName("dev.chrisbanes.haze.RenderScriptBlurEffect").getDeclaredField("isEnabled")
            .apply { isAccessible = true }.setBoolean(null, false)
        // Sharing the card gives a PNG through the app's FileProvider.
        activity.click(app.getString(R.string.share_other))
        val image = chooserTarget()
        assertEquals("image/png", image.type)
        @Suppress("DEPRECATION")
        assertEquals("${app.packageName}.fileprovider", image.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun snapshotOpensShareDialogSharesAndSaves() {
        seed()
        val activity = launch()
        activity.tap(app.getString(R.string.desc_share_button))
        activity.waitFor("the share dialog") { "地图截图" in activity.texts() }

        activity.click(app.getString(R.string.share_other))
        val image = chooserTarget()
        assertEquals("image/png", image.type)
        @Suppress("DEPRECATION")
        assertEquals("${app.packageName}.fileprovider", image.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.authority)

        activity.click(app.getString(R.string.share_wechat))
        // With that app not installed, its share button shows a toast instead.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast())

        // The gallery is the platform's MediaStore: the row it would create gets a stream here.
        val gallery = java.io.ByteArrayOutputStream()
        // Row ids 0 to 20 all write into one buffer, so whichever id the save gets, its bytes land
        // in gallery.
        for (id in 0L..20L) shadowOf(activity.contentResolver).registerOutputStream(
            android.content.ContentUris.withAppendedId(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), gallery)
        activity.click("3D 轨迹")
        // the card's duration: the day's points span nine minutes
        assertTrue(activity.texts().toString(), app.getString(R.string.duration_format_m, 9) in activity.texts())
        activity.click(app.getString(R.string.share_save))
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
        // Some image bytes were written to the gallery row.
        assertTrue(gallery.size() > 0)
    }

    @Test
    fun recordModeNeedsVipThenSavesAndRestartsUpdates() {
        prefs.runningModel = 0
        val activity = launch()
        activity.click(app.getString(R.string.app_name_header))
        activity.click(app.getString(R.string.record_mode_high_power))
        // A non-member is sent to the VIP screen, and the mode stays 0.
        assertEquals(VipSubscriptionActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
        assertEquals(0, prefs.runningModel)

        // Inside asMember the same choice saves mode 1. Updates are stopped first, so tracking
        // being on afterwards shows that the choice restarted them.
        asMember {
            val locations = LocationManager2.getInstance(app)
            locations.stopLocationUpdates()
            activity.click(app.getString(R.string.app_name_header))
            activity.click(app.getString(R.string.record_mode_high_power))
            assertEquals(1, prefs.runningModel)
            assertTrue(locations.isTracking.value)
        }
    }

    @Test
    fun newFeatureNoticeShowsOncePerVersion() {
        // The Chinese locale makes the notice text match the expected string.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE)
        // An older last-shown version makes the 2.0.2 notice due.
        prefs.lastShownNewFeatureVersion = "1.9"
        val activity = launch()
        assertTrue("v2.0.2 本次更新：" in activity.texts())
        activity.click("Close")
        assertFalse("v2.0.2 本次更新：" in activity.texts())
        // Closing the notice records 2.0.2 as shown.
        assertEquals("2.0.2", prefs.lastShownNewFeatureVersion)

        // A second launch with the same prefs shows no notice.
        val again = launch()
        assertFalse("v2.0.2 本次更新：" in again.texts())
    }
}
