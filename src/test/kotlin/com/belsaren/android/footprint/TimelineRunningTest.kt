/*
 * Exercises the recorder panel's day timeline and running mode through MainMapActivity. Today's
 * track is fed fix by fix through LocationDataRecorder, while yesterday's is written straight to
 * Realm as step rows. The station coordinates are turned from GCJ-02 into WGS-84 so that the fixes
 * match the place list GeocodeServer answers with, for the tests that start one. Screens are
 * driven through Compose semantics nodes and through touch events sent to the decor view, with
 * pause and waitFor giving the main looper and background work time to catch up. After each test
 * the geocoder is closed and the singleton managers are forgotten, so every test begins with a
 * fresh Realm and fresh caches.
 */
package com.belsaren.android.footprint

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import app.browser.CoordinateConverter
import app.prefs.PrefsStore
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.Manager.createRunningSession
import com.belsaren.android.footprint.Manager.updateRunningSession
import com.belsaren.android.footprint.data.TrackDataProvider
import com.belsaren.android.footprint.data.TripDataProvider
import com.belsaren.android.footprint.location.LocationDataRecorder
import com.belsaren.android.footprint.map.tencent.TencentGeoManager
import com.belsaren.android.footprint.model.GeoCacheRealmModel
import com.belsaren.android.footprint.model.RunningDataRealmModel
import com.belsaren.android.footprint.model.StepDataRealmModel
import com.belsaren.android.footprint.service.FloatingRunningService
import com.belsaren.android.footprint.testing.Midday
import com.belsaren.android.footprint.testing.allWindowNodes
import com.belsaren.android.footprint.testing.asMember
import com.belsaren.android.footprint.testing.click
import com.belsaren.android.footprint.testing.clickBeside
import com.belsaren.android.footprint.testing.clickInAnyWindow
import com.belsaren.android.footprint.testing.clickLast
import com.belsaren.android.footprint.testing.forgetSingletons
import com.belsaren.android.footprint.testing.node
import com.belsaren.android.footprint.testing.nodes
import com.belsaren.android.footprint.testing.pause
import com.belsaren.android.footprint.testing.prepareAnimatedScreens
import com.belsaren.android.footprint.testing.texts
import com.belsaren.android.footprint.ui.components.DropdownAlert
import com.belsaren.android.footprint.ui.components.mapScreen.TransportMode
import com.belsaren.android.footprint.ui.components.mapScreen.TripEntry
import kotlinx.datetime.minus
import kotlinx.datetime.toLocalDateTime
import com.tencent.tencentmap.mapsdk.maps.MapView
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import io.realm.kotlin.ext.query
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSettings
import servers.geocode.GeocodeServer
import java.time.LocalDate
import java.time.ZoneId
import kotlin.math.abs

/** The recorder panel's day timeline and running mode, through the map screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class TimelineRunningTest {
    @get:Rule val midday = Midday()
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private val prefs get() = PrefsStore.getSharedInstance()
    /**
     * This is a getter, so after forgetSingletons each test reaches the Realm of the manager
     * instance it created itself.
     */
    private val realm get() = RealmModelManager.getInstance(app).realm
    /**
     * Set only by startGeocoder and closed in dropSingletons; it stays null in tests that need no
     * place names.
     */
    private var geo: GeocodeServer? = null
    private val zone get() = ZoneId.systemDefault()

    // Railway stations of the geocoding replacement's place list (GCJ-02), as WGS-84 fixes.
    private val beijingZhan = wgs(39.90379, 116.433424)
    /**
     * wgs gives Pair(latitude, longitude), the order that record and the other helpers read.
     */
    private val beijingNan = wgs(39.86659, 116.384825)
    private val shanghaiZhan = wgs(31.247511, 121.460278)

    @Before
    fun startup() {
        prepareAnimatedScreens(app)
    }

    /** Singletons keep the first test's dirs and caches: each test starts with fresh ones. */
    @After
    fun dropSingletons() {
        // The server is closed before the singletons that talked to it are dropped.
        geo?.close()
        forgetSingletons(RealmModelManager::class.java, LocationDataRecorder::class.java, TrackDataProvider::class.java,
            TripDataProvider::class.java, TencentGeoManager::class.java)
    }

    // ---- helpers ----

    private fun wgs(lat: Double, lng: Double) = CoordinateConverter.gcj02ToWgs84(lng, lat).let { Pair(it.second, it.first) }

    /**
     * Keeps the server in geo so dropSingletons can close it, then points the app at it.
     */
    private fun startGeocoder() = GeocodeServer().also { geo = it; it.pointApp(app) }

    /**
     * Seconds are turned into milliseconds for Location.time. runBlocking waits for the recorder
     * to finish, so a fix is stored before the next call is made.
     */
    private fun record(at: Pair<Double, Double>, timeSec: Long, speed: Float = 0f) = runBlocking {
        LocationDataRecorder.getInstance(app).recordLocation(Location("gps").apply {
            latitude = at.first; longitude = at.second; time = timeSec * 1000; accuracy = 10f; this.speed = speed; altitude = 40.0
        })
    }

    /**
     * Today, into the recorder's day file: 30 min at 北京站, a 16 min move to 北京南站, then staying there.
     * Returns the first fix's time.
     */
    private fun seedToday(): Long {
        // base is the later of one minute after midnight and 100 minutes ago, which keeps the 47
        // minutes of fixes in the past and inside today. Example at 12:00: base is 10:20, the stay
        // runs 10:20–10:50 and the move fixes come 10:51–11:07.
        val dayStart = LocalDate.now(zone).atStartOfDay(zone).toEpochSecond()
        val base = maxOf(dayStart + 60, System.currentTimeMillis() / 1000 - 100 * 60)
        // There are 16 fixes, two minutes apart, spanning base to base+1800 s.
        for (k in 0..15) record(beijingZhan, base + k * 120)
        for (j in 1..17) {
            // f runs from 1/17 up to 1, so the 17th fix lies exactly on 北京南站. Speed 5.5 sets these
            // fixes apart from the stationary ones.
            val f = j / 17.0
            record(Pair(beijingZhan.first + (beijingNan.first - beijingZhan.first) * f,
                beijingZhan.second + (beijingNan.second - beijingZhan.second) * f), base + 30 * 60 + j * 60, 5.5f)
        }
        // The first fix's time is returned.
        return base
    }

    /** Yesterday, in Realm (its day file has been migrated): 40 min at 上海站 from 09:00, then 15 min east. */
    private fun seedYesterday(): List<StepDataRealmModel> {
        val day = LocalDate.now(zone).minusDays(1)
        val start = day.atTime(9, 0).atZone(zone).toEpochSecond()
        // There are 21 fixes at 上海站, covering start to start+2400 s, then 15 fixes each 0.002°
        // further east, one minute apart from start+2460 s to start+3300 s. points[20] is
        // therefore the last stay fix.
        val points = (0..20).map { k -> Triple(shanghaiZhan, start + k * 120, 0.0) } +
            (1..15).map { j -> Triple(Pair(shanghaiZhan.first, shanghaiZhan.second + j * 0.002), start + 40 * 60 + j * 60, 3.0) }
        val models = points.map { (at, t, v) ->
            StepDataRealmModel().apply {
                dataTime = t; latitude = at.first; longitude = at.second; speed = v; hAccuracy = 10.0; altitude = 20.0
                // Each row also gets its year, day of month and day of year set.
                year = day.year; this.day = day.dayOfMonth; dayOfThisyear = day.dayOfYear
            }
        }
        // The rows are written to Realm directly; today's path through LocationDataRecorder is
        // bypassed.
        runBlocking { RealmModelManager.getInstance(app).saveStepDataList(models) }
        return models
    }

    /** Waits up to a minute of wall time: on a busy machine the local geocoder's answers come late. */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        // The check runs every 250 ms. pause is used between checks so that queued work keeps
        // running, and on timeout every text in every window goes into the error to help find what
        // is missing.
        while (System.currentTimeMillis() < end) { if (cond()) return; pause(250) }
        error("timed out waiting for $what in ${allWindowNodes().flatMap { it.texts() }}")
    }

    private fun launch(): Activity {
        // Set before the screen is built, because tencentMap() later looks for a Tencent MapView
        // in it.
        prefs.mapUseInternationalMap = false
        val activity = Robolectric.buildActivity(MainMapActivity::class.java).setup().get()
        pause(4000)
        // Drains the activities started during launch, so later nextStartedActivity checks see
        // only what the test itself set off.
        while (shadowOf(app).nextStartedActivity != null) Unit
        return activity
    }

    /**
     * A whole gesture shares one down time; each event is stamped with the current uptime.
     */
    private fun touch(target: View, action: Int, x: Float, y: Float, down: Long) =
        target.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0))

    /**
     * Down and up land together at the centre of the node's bounds, which makes a plain tap.
     */
    private fun Activity.tap(text: String) {
        val c = node(text).boundsInWindow.center
        val t = SystemClock.uptimeMillis()
        touch(window.decorView, MotionEvent.ACTION_DOWN, c.x, c.y, t)
        touch(window.decorView, MotionEvent.ACTION_UP, c.x, c.y, t)
        pause()
    }

    private fun Activity.longPress(text: String) {
        val c = node(text).boundsInWindow.center
        val t = SystemClock.uptimeMillis()
        touch(window.decorView, MotionEvent.ACTION_DOWN, c.x, c.y, t)
        pause(400)
        // Compose times the press on the wall clock, not the looper's: hold it past the timeout for real.
        Thread.sleep(android.view.ViewConfiguration.getLongPressTimeout() + 300L)
        pause(400)
        touch(window.decorView, MotionEvent.ACTION_UP, c.x, c.y, t)
        pause()
    }

    /** A finger drag from the last node that shows [text] to the left, over most of the screen. */
    private fun Activity.swipeLeft(text: String) {
        // Uses the last matching node, the one drawn latest in the tree.
        val c = nodes().last { text in it.texts() }.boundsInWindow.center
        val t = SystemClock.uptimeMillis()
        touch(window.decorView, MotionEvent.ACTION_DOWN, c.x, c.y, t)
        // Ten moves of 80 px each with 50 ms between them; the finger then lifts 800 px left of
        // where it started.
        for (i in 1..10) { touch(window.decorView, MotionEvent.ACTION_MOVE, c.x - i * 80f, c.y, t); pause(50) }
        touch(window.decorView, MotionEvent.ACTION_UP, c.x - 800f, c.y, t)
        pause(1500)
    }

    /** The bottom bar's centre handle (a bar with no text) opens the recorder panel. */
    private fun Activity.openRecorder() {
        val density = resources.displayMetrics.density
        // Keeps clickable nodes that carry no text. Of those, the handle is the one that is 12 dp
        // high within 2 px and wider than 80% of the window: at density 2.0 that means a height
        // strictly between 22 and 26 px.
        val bare = nodes().filter { n -> n.config.getOrNull(SemanticsActions.OnClick) != null && n.texts().isEmpty() }
        val handle = bare.firstOrNull { n ->
            abs(n.boundsInWindow.height - 12 * density) < 2 && n.boundsInWindow.width > window.decorView.width * 0.8f
        } ?: error("no handle among ${bare.map { it.boundsInWindow }} (density $density, width ${window.decorView.width})")
        // The handle's click action is invoked directly; no touch is sent.
        handle.config[SemanticsActions.OnClick].action!!()
        pause(2000)
        check(app.getString(R.string.recorder) in texts()) { "the recorder did not open: ${texts()}" }
    }

    private fun Activity.tencentMap(): TencentMap {
        // A depth-first search that returns the first MapView below the given view.
        fun find(v: View): View? = v as? MapView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return (find(window.decorView) as MapView).map
    }

    /**
     * Drains the queue of started services. Calling it and ignoring the result clears older
     * entries before a step.
     */
    private fun startedServices() = generateSequence { shadowOf(app).nextStartedService }.map { it.component?.className }.toList()

    private fun sessions() = realm.query<RunningDataRealmModel>().find()

    /** Opens running mode from the map and presses Start. */
    private fun Activity.startRun() {
        // Running mode is opened by its string resource, while Start is found by its literal text.
        click(app.getString(R.string.running_mode))
        pause()
        tap("Start")
        pause(1500)
    }

    /** Types [text] into the one text field on screen (a dialog's). */
    private fun typeInAnyWindow(text: String) {
        // Searches every window, so a dialog's field is found too; the first node that accepts
        // SetText receives the text.
        allWindowNodes().first { it.config.getOrNull(SemanticsActions.SetText) != null }
            .config[SemanticsActions.SetText].action!!(AnnotatedString(text))
        pause()
    }

    /** Today's seeded day with the recorder panel open on it. */
    private fun openTodaysTimeline(): Activity {
        // The geocoder must be up before the day is seeded and the screen launched, so the stays
        // can get their names.
        startGeocoder()
        seedToday()
        val activity = launch()
        activity.openRecorder()
        waitFor("the stays") { "北京站" in activity.texts() }
        return activity
    }

    private val km get() = app.getString(R.string.recorder_unit_km_suffix)
    /**
     * A move line looks like "<mode> · … <km suffix>", and that shape is what tells it apart from
     * a stay.
     */
    private fun String.isMoveLine() = contains(" · ") && endsWith(km)

    // ---- jobs ----

    @Test
    fun dayTimelineBuildsStaysAndMovesWithGeocodedNames() {
        startGeocoder()
        seedToday()
        val tz = kotlinx.datetime.TimeZone.currentSystemDefault()
        val today = kotlinx.datetime.Clock.System.now().toLocalDateTime(tz).date
        // The day is loaded from the provider itself, without the screen.
        val trips = runBlocking { TripDataProvider.getInstance(app).loadTrips(app, today, tz) }
        assertEquals(listOf("北京站", "北京南站"), trips.filterIsInstance<TripEntry.Stay>().map { it.point.address })
        // 31 minutes rather than 30: the stay's fixes span base to base+1800 s and the first move
        // fix comes at base+1860 s, which is the leave time expected here.
        assertEquals(31 * 60L, (trips.first() as TripEntry.Stay).point.let { it.leaveSec - it.enterSec })
        // The range covers the distance between the two stations.
        assertTrue(trips.filterIsInstance<TripEntry.Move>().single().distanceM in 4000.0..6000.0)
        // The map screen reloads the day on IO; with both names cached the lookups end together.
        repeat(50) {
            val again = runBlocking { withContext(Dispatchers.IO) { TripDataProvider.getInstance(app).loadTrips(app, today, tz) } }
            assertEquals("load $it", listOf("北京站", "北京南站"), again.filterIsInstance<TripEntry.Stay>().map { s -> s.point.address })
        }
    }

    @Test
    fun aPastDaysTimelineIsReadFromRealm() {
        // No geocoder is needed here: the test checks only that the first stay sits at 上海站's
        // latitude, within 1e-4.
        seedYesterday()
        val tz = kotlinx.datetime.TimeZone.currentSystemDefault()
        val yesterday = kotlinx.datetime.Clock.System.now().toLocalDateTime(tz).date.minus(1, kotlinx.datetime.DateTimeUnit.DAY)
        val trips = runBlocking { TripDataProvider.getInstance(app).loadTrips(app, yesterday, tz) }
        val stay = trips.first() as TripEntry.Stay
        assertEquals(shanghaiZhan.first, stay.point.centerLat, 1e-4)
        assertTrue(trips.any { it is TripEntry.Move })
    }

    @Test
    fun runStartsSessionAndFloatingWindowShowsTimerAndDistanceAndStopSavesIt() {
        // Overlay drawing is allowed, so the floating window can be shown.
        ShadowSettings.setCanDrawOverlays(true)
        val activity = launch()
        asMember { runAndStop(activity) }
    }

    private fun runAndStop(activity: Activity) {
        // Throws away services started earlier, so the check below sees only the ones the run
        // starts.
        startedServices()
        activity.startRun()
        val session = sessions().single()
        assertTrue(FloatingRunningService::class.java.name in startedServices())
        // The timer shows as mm:ss.
        assertTrue(activity.texts().toString(), activity.texts().any { Regex("\\d\\d:\\d\\d").matches(it) })
        // A new run keeps the screen on by default.
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)

        // Twelve fixes 30 m apart, one second into the run.
        while (System.currentTimeMillis() / 1000 <= session.startTime + 1) Thread.sleep(100)
        // The fixes are 0.00027° of latitude apart, about 30 m each, so 11 gaps make about 330 m,
        // which is why the saved distance is expected in 250..400.
        for (i in 0 until 12) record(Pair(39.90 + i * 0.00027, 116.40), session.startTime + 1, 3f)
        val floating = Robolectric.buildService(FloatingRunningService::class.java).create()
        pause(1500)
        assertTrue(floating.get().composeView != null) // its overlay window is up
        // The floating window's distance shows in metres with two decimals and a non-zero leading
        // digit.
        waitFor("the distance") { activity.texts().any { Regex("[1-9]\\d*\\.\\d\\dm").matches(it) } }
        floating.destroy()

        activity.click(app.getString(R.string.running_stop))
        waitFor("the saved session") { sessions().single().endTime > 0 }
        val saved = sessions().single()
        assertEquals(12, saved.dataCount)
        assertTrue(saved.distance in 250.0..400.0)
        // Stopping the run also stops the floating service.
        assertEquals(FloatingRunningService::class.java.name, shadowOf(app).nextStoppedService?.component?.className)
    }

    @Test
    fun runShorterThan100mIsDeletedWithAToast() {
        val activity = launch()
        asMember { activity.startRun() }
        assertEquals(1, sessions().size)
        activity.click(app.getString(R.string.running_stop))
        // No fixes were recorded, so the run is under 100 m and its session is deleted rather than
        // saved.
        waitFor("the deletion") { sessions().isEmpty() }
        pause()
        assertEquals("本次运动轨迹过短或轨迹点过少，未生成轨迹记录。", DropdownAlert.currentAlert.value?.message)
    }

    @Test
    fun runningSettingsAreSavedAndUsedByTheNextRun() {
        ShadowSettings.setCanDrawOverlays(true)
        val activity = launch()
        asMember { activity.click(app.getString(R.string.running_mode)) }
        // The map's config button says 设置 too: the running view's button comes later in the tree.
        activity.clickLast(app.getString(R.string.running_setting_btn))
        // Afterwards the track colour is expected to be 0xFFFF0000, and the three switches below
        // are each pressed once, turning them off.
        activity.clickBeside(app.getString(R.string.running_settings_track_color), 1)
        for (s in listOf(R.string.running_settings_auto_exit, R.string.running_settings_screen_on, R.string.running_settings_floating_window)) {
            activity.clickBeside(app.getString(s), 1)
        }
        assertEquals("0xFFFF0000", prefs.runningTrackColor)
        assertFalse(prefs.runningAutoExit)
        assertFalse(prefs.runningKeepScreenOn)
        assertFalse(prefs.runningAutoShowFloatingWindow)
        // The scrim around the sheet closes it.
        var n: SemanticsNode? = activity.node(app.getString(R.string.running_settings))
        // Climbs from the sheet's title to its second clickable ancestor, the scrim around the
        // sheet.
        repeat(2) { do { n = n!!.parent } while (n!!.config.getOrNull(SemanticsActions.OnClick) == null) }
        n!!.config[SemanticsActions.OnClick].action!!()
        pause()

        // The next run follows the saved settings: no floating service is started and the
        // keep-screen-on flag stays clear.
        startedServices()
        activity.tap("Start")
        pause(1500)
        assertEquals(1, sessions().size)
        assertFalse(FloatingRunningService::class.java.name in startedServices())
        assertEquals(0, activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    @Test
    fun renamingAStayStoresAUserPlaceAndResetBringsTheGeocodedNameBack() {
        val activity = openTodaysTimeline()
        // A long press opens the stay's menu.
        activity.longPress("北京站")
        clickInAnyWindow(app.getString(R.string.stay_rename))
        typeInAnyWindow("公司")
        clickInAnyWindow(app.getString(R.string.recorder_confirm))
        waitFor("the new name") { "公司" in activity.texts() && "北京站" !in activity.texts() }
        waitFor("the user-defined place") {
            // Renaming stores exactly one user-defined GeoCacheRealmModel whose poiName is the new
            // name.
            realm.query<GeoCacheRealmModel>("userDefined == true AND poiName == $0", "公司").count().find() == 1L
        }

        activity.longPress("公司")
        clickInAnyWindow(app.getString(R.string.stay_rename))
        // Reset brings the geocoded name back and leaves no user-defined place in Realm; cancel
        // then closes the dialog.
        clickInAnyWindow(app.getString(R.string.recorder_reset))
        waitFor("the geocoded name") { "北京站" in activity.texts() }
        clickInAnyWindow(app.getString(R.string.recorder_cancel))
        assertEquals(0L, realm.query<GeoCacheRealmModel>("userDefined == true").count().find())
    }

    @Test
    fun changingAMovesTransportModeStoresItOnThePointsOfItsRange() {
        val points = seedYesterday()
        val activity = launch()
        activity.openRecorder()
        // The panel opens on today, so it is stepped back to yesterday's seeded day.
        activity.click(app.getString(R.string.recorder_prev_day))
        waitFor("yesterday's move") { activity.texts().any { it.isMoveLine() } }
        activity.clickBeside(activity.texts().first { it.isMoveLine() }, 1)
        val plane = app.getString(R.string.transport_plane)
        clickInAnyWindow(plane)
        waitFor("the new mode") { activity.texts().any { it.startsWith("$plane · ") } }
        // The new mode is stored as TransportMode.PLANE's ordinal in each changed row's
        // transportWay.
        waitFor("the mode in Realm") { realm.query<StepDataRealmModel>("transportWay == $0", TransportMode.PLANE.ordinal).count().find() > 0 }
        val changed = realm.query<StepDataRealmModel>("transportWay == $0", TransportMode.PLANE.ordinal).find().map { it.dataTime }
        // The move's points only: the stay at 上海站 keeps its mode.
        assertTrue(changed.toString(), changed.all { it >= points[20].dataTime } && changed.size >= 14)
    }

    @Test
    fun tappingAStayFocusesItOnTheMapAndItsMenuOpensItInAMapApp() {
        val activity = openTodaysTimeline()
        activity.tap("北京站")
        waitFor("the focus circle") { activity.tencentMap().circles.isNotEmpty() }
        val circle = activity.tencentMap().circles.single()
        assertEquals(39.90379, circle.center.latitude, 5e-4) // 北京站 (GCJ-02)
        assertEquals(39.90379, activity.tencentMap().cameraPosition.target.latitude, 5e-4)

        // The focused map moves under the panel for a while: press again until the stay's menu is up.
        val open = app.getString(R.string.stay_open_map)
        // Each check that fails long-presses the stay again before the next try, until the menu is
        // up.
        waitFor("the stay's menu") { allWindowNodes().any { open in it.texts() } || false.also { activity.longPress("北京站") } }
        clickInAnyWindow(open)
        // The map app is offered through a chooser that wraps an ACTION_VIEW intent.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The geo URI carries the stay's coordinates and its URI-encoded name.
        assertTrue(view.dataString, Regex("geo:0,0\\?q=39\\.90\\d*,116\\.43\\d*\\(${Uri.encode("北京站")}\\)").matches(view.dataString!!))
    }

    @Test
    fun runningHistoryListsSessionsShowsATappedOnesTrackAndSwipeDeletesIt() {
        val points = seedYesterday()
        val t0 = points.first().dataTime
        realm.writeBlocking {
            // The second session covers t0+2400 s to t0+3300 s, which is the last stay fix plus
            // the 15 move fixes: the 16 points expected on its track below.
            copyToRealm(RunningDataRealmModel().apply { dataTime = t0; startTime = t0; endTime = t0 + 20 * 60; distance = 1200.0 })
            copyToRealm(RunningDataRealmModel().apply { dataTime = t0 + 40 * 60; startTime = t0 + 40 * 60; endTime = t0 + 55 * 60; distance = 2900.0 })
        }
        val activity = launch()
        asMember { activity.click(app.getString(R.string.running_mode)) }
        activity.clickLast(app.getString(R.string.running_record))
        // Both rows appear, with their distances in kilometres to one decimal.
        waitFor("both sessions") { "1.2公里" in activity.texts() && "2.9公里" in activity.texts() }

        // Swiping the first session's row deletes it from Realm; the 2.9 km session is left.
        activity.swipeLeft("1.2公里")
        waitFor("the deletion") { sessions().size == 1 }
        assertEquals(t0 + 40 * 60, sessions().single().dataTime)
        waitFor("the row to go") { "1.2公里" !in activity.texts() }

        activity.clickLast("2.9公里")
        // Tapping the remaining row draws its 16-point track on the map.
        waitFor("its track") { activity.tencentMap().polylines.any { it.points.size == 16 } }
        activity.clickLast(app.getString(R.string.running_record))
        waitFor("the list again") { "2.9公里" in activity.texts() }
    }
}
