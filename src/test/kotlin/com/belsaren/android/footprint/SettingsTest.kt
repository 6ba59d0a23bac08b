/*
 * Robolectric tests drive the settings screen and the screens it opens through their Compose
 * semantics trees. Each test checks what a click writes to the shared PrefsStore, which activity
 * it starts, and what the location, Wi-Fi, log, favourite-place and user managers then read.
 * startup() runs before every test: it starts the androidx startup provider, rebinds the Compose
 * main dispatcher and sets the first-run flags, so screens can be built directly. Singletons that
 * can outlive one test's Application are reset with forgetSingletons or singletonField before use,
 * so they bind to the current app. The helpers waitFor, toggle and clickInDialog poll a condition
 * while pumping Compose, walk the semantics tree, or reach into the latest dialog window.
 */
package com.belsaren.android.footprint

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.wifi.WifiManager
import android.provider.Settings
import com.belsaren.android.footprint.location.FootprintTencentLocationManager
import com.belsaren.android.footprint.location.WifiAutoGpsManager
import com.belsaren.android.footprint.testing.Midday
import com.belsaren.android.footprint.testing.asMember
import com.belsaren.android.footprint.testing.clickBeside
import org.junit.Rule
import org.robolectric.shadows.ShadowWifiInfo
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import android.view.View
import com.belsaren.android.footprint.Manager.UserManager
import delegate.PreferenceDelegate
import servers.backend.BackendServer
import servers.geocode.GeocodeServer
import app.browser.CoordinateConverter
import com.belsaren.android.footprint.map.tencent.TencentGeoManager
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import app.prefs.PrefsStore
import com.belsaren.android.footprint.Manager.FavoritePlaceManager
import com.belsaren.android.footprint.Manager.LocalLogManager
import com.belsaren.android.footprint.keepalive.SystemBroadcastReceiver
import com.belsaren.android.footprint.location.LocationManager2
import com.tencent.map.geolocation.TencentLocation
import com.belsaren.android.footprint.model.FavoritePlace
import com.belsaren.android.footprint.testing.click
import com.belsaren.android.footprint.testing.clickNearest
import com.belsaren.android.footprint.testing.drain
import com.belsaren.android.footprint.testing.forgetSingletons
import com.belsaren.android.footprint.testing.node
import com.belsaren.android.footprint.testing.nodes
import com.belsaren.android.footprint.testing.rebindComposeMainDispatcher
import com.belsaren.android.footprint.testing.settle
import com.belsaren.android.footprint.testing.singletonField
import com.belsaren.android.footprint.testing.slide
import com.belsaren.android.footprint.testing.subtree
import com.belsaren.android.footprint.testing.texts
import com.belsaren.android.footprint.ui.components.LoginActivity
import com.belsaren.android.footprint.ui.components.VipSubscriptionActivity
import com.belsaren.android.footprint.ui.components.favorite.FavoritePlacesActivity
import com.belsaren.android.footprint.ui.components.settingScreen.LanguageSettingsActivity
import com.belsaren.android.footprint.ui.components.settingScreen.NotificationSettingsActivity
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
import org.robolectric.shadows.ShadowDialog

/** Settings and the screens it opens. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule val midday = Midday()
    /**
     * Read on every access because Robolectric gives each test a new Application, so a cached
     * value would point at an earlier test's app.
     */
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * Fetched on every access, so after singletonField swaps the shared instance (as the language
     * test does) later reads see the new one.
     */
    private val prefs get() = PrefsStore.getSharedInstance()

    /**
     * Captured when the test instance is built and restored after each test, so a language picked
     * in one test does not leave the JVM default Locale changed for later tests.
     */
    private val locale = java.util.Locale.getDefault()

    @After
    fun restoreLocale() = java.util.Locale.setDefault(locale)

    @Before
    fun startup() {
        // Registers InitializationProvider under the "<package>.androidx-startup" authority, which
        // runs the androidx startup initializers that a real launch would run from the manifest.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        rebindComposeMainDispatcher()
        prefs.privacyPolicyAccepted = true
        prefs.guidPageShown = true
    }

    /**
     * Pops the oldest started intent from the shadow's queue, so each call consumes one start; it
     * returns null when nothing was started since the last pop.
     */
    private fun nextStarted(): String? = shadowOf(app).nextStartedActivity?.component?.className
    /**
     * Text of the first clip item, or null when the clipboard holds no clip.
     */
    private fun clipboard(): String? =
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip?.getItemAt(0)?.text?.toString()

    private fun waitFor(what: String, cond: () -> Boolean) {
        // Up to 100 rounds; each checks cond, pushes pending snapshot writes to Compose, settles
        // for 100 and sleeps 50 ms. A condition that never holds therefore fails after at least 5
        // s of sleeping plus the settle time.
        repeat(100) { if (cond()) return; Snapshot.sendApplyNotifications(); settle(100); Thread.sleep(50) }
        // Reached only when all 100 checks failed; error throws IllegalStateException carrying the
        // label.
        error("timed out waiting for $what")
    }

    /** Clicks the switch in the same row as [title]. */
    private fun Activity.toggle(title: String) {
        val label = node(title)
        var row: SemanticsNode? = label
        // Climbs from the label towards the root and stops at the first ancestor whose subtree has
        // a switch after the label, so the nearest enclosing row wins.
        while (row != null) {
            // dropWhile skips every node before the label in subtree order, so a switch belonging
            // to an earlier row in the same container is never picked.
            val after = row.subtree().dropWhile { it.id != label.id }
            val sw = after.firstOrNull { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }
            // Invokes the OnClick action directly instead of a touch, then settles so the
            // resulting state change is composed before the caller asserts.
            if (sw != null) { sw.config[SemanticsActions.OnClick].action!!(); settle(); return }
            row = row.parent
        }
        error("no switch near '$title'")
    }

    /** Clicks [text] in the latest dialog window (Compose dialogs have their own window). */
    private fun clickInDialog(text: String) {
        // window!! throws if the latest dialog has no window. first throws NoSuchElementException
        // when no node's Text list holds exactly [text].
        ShadowDialog.getLatestDialog().window!!.decorView.nodes()
            .first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }.clickNearest(text)
    }

    @Test
    fun eachSettingsEntryOpensItsScreenOrDoesItsAction() {
        // setup() takes the activity through create, start, resume and visible, so its content is
        // composed before drain().
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        drain()
        // Each label is paired with the activity it must start; the guide and FAQ entries both
        // open WebActivity.
        val opens = listOf(
            R.string.settings_btn_import_export to ImportExportActivity::class.java,
            R.string.settings_btn_backup to DataBackupActivity::class.java,
            R.string.settings_btn_location_mode to LocationModeActivity::class.java,
            R.string.settings_btn_notification to NotificationSettingsActivity::class.java,
            R.string.settings_lab_title to LabActivity::class.java,
            R.string.settings_favorite_places_title to FavoritePlacesActivity::class.java,
            R.string.settings_permission_check_title to PermissionCheckActivity::class.java,
            R.string.settings_bind_wechat_title to LoginActivity::class.java,
            R.string.settings_menu_guide to WebActivity::class.java,
            R.string.settings_menu_faq to WebActivity::class.java,
            R.string.settings_language_title to LanguageSettingsActivity::class.java,
            R.string.settings_menu_about to AboutActivity::class.java,
        )
        // Every click is followed by nextStarted(), which consumes that start, so each assertion
        // sees only its own click's intent; the label text is the failure message.
        for ((text, screen) in opens) {
            settings.click(app.getString(text))
            assertEquals(app.getString(text), screen.name, nextStarted())
        }
        // These three entries start no activity but copy text instead; each is checked right after
        // its click because the next copy replaces the clip.
        settings.click(app.getString(R.string.settings_menu_contact))
        assertEquals("support@mail.example", clipboard())
        settings.click(app.getString(R.string.settings_menu_share))
        assertEquals("https://www.app-site.example/", clipboard())
        settings.click(app.getString(R.string.settings_menu_wechat_public))
        assertEquals("example_wechat", clipboard())

        // The back-to-map entry finishes the settings activity instead of starting one.
        settings.click(app.getString(R.string.settings_btn_back_map))
        assertTrue(settings.isFinishing)
    }

    @Test
    fun pickedLanguageIsSavedAndUsedAfterTheRestart() {
        // The prefs singleton keeps an earlier test's app: the pick must land in this app's prefs.
        singletonField(PrefsStore::class.java).set(null, PrefsStore(app))
        val screen = Robolectric.buildActivity(LanguageSettingsActivity::class.java).setup().get()
        settle()
        // Japanese: Robolectric's default locale is English, so the restarted screen shows the pick.
        screen.click(app.getString(R.string.settings_language_ja))
        // The language code is saved as soon as it is picked, before the restart dialog is
        // confirmed.
        assertEquals("ja", prefs.languageCode)

        // The restart confirmation is found by that string resource's text in the dialog window.
        clickInDialog(app.getString(R.string.settings_delete_status_clear_confirm))
        val restart = shadowOf(app).nextStartedActivity
        assertEquals(GuideActivity::class.java.name, restart.component!!.className)
        // CLEAR_TASK is tested as a bit in the flags, so other flags may also be set.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)

        // The restarted GuideActivity is built from the very intent captured above, and its
        // configuration must already carry the saved language.
        val after = Robolectric.buildActivity(GuideActivity::class.java, restart).setup().get()
        assertEquals("ja", after.resources.configuration.locales[0].language)
    }

    @Test
    fun notificationPermissionShowsAndSwitchesReachTheirSenders() {
        // The controller is kept so the screen can be paused and resumed after the permission
        // changes.
        val controller = Robolectric.buildActivity(NotificationSettingsActivity::class.java).setup()
        val screen = controller.get()
        settle()
        // Robolectric starts with POST_NOTIFICATIONS not granted, so the denied text shows first.
        assertTrue(app.getString(R.string.notification_permission_denied_desc) in screen.texts())
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Pausing and resuming makes the screen check the permission again; without it the denied
        // text would stay.
        controller.pause().resume()
        settle()
        assertTrue(app.getString(R.string.notification_permission_granted) in screen.texts())

        // The daily flag's starting value is read rather than assumed, so the assertion only
        // checks that the toggle flips it.
        val daily = prefs.enableDailySummaryNotification
        screen.toggle(app.getString(R.string.notification_daily_summary_title))
        assertEquals(!daily, prefs.enableDailySummaryNotification)
        assertFalse(prefs.enableSurvivalReminderNotification)
        screen.toggle(app.getString(R.string.notification_survival_reminder_title))
        assertTrue(prefs.enableSurvivalReminderNotification)

        // The screen-on broadcast posts the survival reminder only when its switch is on.
        SystemBroadcastReceiver().onReceive(app, Intent(Intent.ACTION_SCREEN_ON))
        val nm = app.getSystemService(NotificationManager::class.java)
        // Polled instead of checked once, so a reminder posted after onReceive returns still
        // counts.
        waitFor("survival reminder") { shadowOf(nm).getNotification(2003) != null }
    }

    @Test
    fun favouritePlacesAreAddedEditedRemovedAndListedUpToFive(): Unit = GeocodeServer().use { geo ->
        forgetSingletons(TencentGeoManager::class.java)
        geo.pointApp(app)
        // The last fix (WGS-84) at Beijing station, whose entry in the place list is GCJ-02, on the
        // Tencent map, whose centre is GCJ-02: the place is named after the station, not its city.
        val (lng, lat) = CoordinateConverter.gcj02ToWgs84(116.433424, 39.90379)
        prefs.mapUseInternationalMap = false
        prefs.lastLocationLatitude = lat
        prefs.lastLocationLongitude = lng
        val manager = FavoritePlaceManager.getInstance(app)
        // Four seeded places named P1 to P4 with radius 200; the place added below makes five, the
        // cap in the test's name.
        manager.savePlaces(ArrayList((1..4).map { FavoritePlace(name = "P$it", address = "P$it", latitude = 30.0, longitude = 104.0, radius = 200) }))
        val screen = Robolectric.buildActivity(FavoritePlacesActivity::class.java).setup().get()
        settle()
        assertTrue("P4" in screen.texts())

        screen.click("Add Favorite Place")
        val loading = app.getString(R.string.fav_places_address_loading)
        // The address placeholder disappears once the reverse geocode answers; saving earlier
        // could store the placeholder.
        waitFor("address") { loading !in screen.texts() }
        screen.click(app.getString(R.string.fav_places_save_to_my_places))

        val added = manager.favoritePlaces.value
        assertEquals(5, added.size)
        val place = added.last()
        // The saved place holds the WGS-84 fix within 1e-5 degrees, about one metre.
        assertEquals(lat, place.latitude, 1e-5)
        assertEquals(lng, place.longitude, 1e-5)
        // A new place gets radius 100, unlike the seeded 200, so this value comes from the
        // editor's default.
        assertEquals(100, place.radius)
        assertEquals("北京站", place.address)
        assertTrue(place.name in screen.texts())
        // With five places the add entry is gone from the list.
        assertFalse("Add Favorite Place" in screen.texts())

        // Tapping a place opens the editor on it: a new radius is saved to the same place.
        screen.click(place.name)
        waitFor("address") { loading !in screen.texts() }
        screen.slide(app.getString(R.string.fav_places_range), 300f)
        screen.click(app.getString(R.string.fav_places_save_to_my_places))
        // single on the id proves the edit replaced the place instead of appending a copy; the
        // size check below confirms it.
        val edited = manager.favoritePlaces.value.single { it.id == place.id }
        assertEquals(300, edited.radius)
        assertEquals(place.latitude, edited.latitude, 1e-4)
        assertEquals(5, manager.favoritePlaces.value.size)

        // Manage mode: tapping a place removes it.
        screen.click(app.getString(R.string.action_edit))
        screen.click("P1")
        // Removal keeps the order of the rest, with the edited place still last.
        assertEquals(listOf("P2", "P3", "P4", edited.name), manager.favoritePlaces.value.map { it.name })
        assertFalse("P1" in screen.texts())
    }

    @Test
    fun favouritePlaceSavedInTheAppIsEnteredAndLeftByTheLocationManager() {
        FavoritePlaceManager.getInstance(app).savePlaces(
            arrayListOf(FavoritePlace(name = "Home", address = "Home", latitude = 31.2304, longitude = 121.4737, radius = 100)))
        // Fresh location singletons on this app; the Tencent SDK is the source off the international map.
        forgetSingletons(LocationManager2::class.java, FootprintTencentLocationManager::class.java)
        prefs.mapUseInternationalMap = false
        val locations = LocationManager2.getInstance(app)
        // Updates are started before any fix is fed, so the manager is listening when the fixes
        // arrive.
        locations.startLocationUpdates()
        // Tencent fixes (the SDK's interface) answer what the manager reads; dLat in degrees (0.0001 ≈ 11 m).
        fun fix(dLat: Double) = java.lang.reflect.Proxy.newProxyInstance(TencentLocation::class.java.classLoader, arrayOf(TencentLocation::class.java)) { _, m, _ ->
            when (m.name) {
                "getLatitude" -> 31.2304 + dLat
                "getLongitude" -> 121.4737
                "getAccuracy" -> 10f
                "getTime" -> System.currentTimeMillis()
                "getProvider" -> TencentLocation.GPS_PROVIDER
                else -> java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(m.returnType, 1), 0) // the type's default
            }
        } as TencentLocation
        // 0.005 degrees north is about 555 m, well outside the 100 m place.
        val outside = 0.005
        // Offsets up to 0.0006 (about 67 m) all lie inside the 100 m radius.
        val inside = listOf(0.0, 0.0002, 0.0004, 0.0006, -0.0002)
        // 0.002 to 0.0028 is about 222 to 311 m away, outside the radius.
        val away = listOf(0.002, 0.0022, 0.0024, 0.0026, 0.0028)
        // Fixes are fed in list order inside the predicate, and each offset is kept only if that
        // fix became lastLocation. The exact double comparison holds because both sides compute
        // 31.2304 + it the same way.
        val handedOn = (listOf(outside) + inside + away).filter {
            FootprintTencentLocationManager.getInstance(app).onLocationChanged(fix(it), TencentLocation.ERROR_OK, "")
            locations.lastLocation?.latitude == 31.2304 + it
        }
        locations.stopLocationUpdates()
        // Inside the place only the first 3 fixes reach the recorder; the 4th fix outside confirms the leave.
        assertEquals(listOf(outside) + inside.take(3) + away.takeLast(2), handedOn)
    }

    @Test
    fun nonMemberGetsVipScreenForVipModesAndNormalIsSaved() {
        // Starting from 1 shows that a refused VIP pick leaves the saved mode unchanged.
        prefs.runningModel = 1
        val screen = Robolectric.buildActivity(LocationModeActivity::class.java).setup().get()
        drain()
        screen.click(app.getString(R.string.location_mode_saving_title))
        assertEquals(VipSubscriptionActivity::class.java.name, nextStarted())
        assertEquals(1, prefs.runningModel)

        // The normal mode saves 0 and starts no activity.
        screen.click(app.getString(R.string.location_mode_normal_title))
        assertEquals(0, prefs.runningModel)
        assertNull(nextStarted())
    }

    @Test
    fun memberPicksHighAccuracyAndUpdatesRestart() {
        asMember { pickHighAccuracyAsMember() }
    }

    private fun pickHighAccuracyAsMember() {
        // Starting in mode 0 with updates stopped means isTracking can only be true if picking
        // high accuracy restarts them.
        prefs.runningModel = 0
        val locations = LocationManager2.getInstance(app)
        locations.stopLocationUpdates()
        val screen = Robolectric.buildActivity(LocationModeActivity::class.java).setup().get()
        drain()
        screen.click(app.getString(R.string.location_mode_high_accuracy_title))
        assertEquals(1, prefs.runningModel)
        assertNull(nextStarted())
        assertTrue(locations.isTracking.value)
    }

    @Test
    fun webActivityLoadsItsUrlAndKeepsLinksInside() {
        val intent = Intent(app, WebActivity::class.java)
            .putExtra(WebActivity.EXTRA_URL, "http://127.0.0.1:9/page.html").putExtra(WebActivity.EXTRA_TITLE, "Page")
        val screen = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        drain()
        assertTrue("Page" in screen.texts())
        // Depth-first search through the view tree for the first WebView.
        fun find(v: View): WebView? = v as? WebView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        val web = find(screen.window.decorView)
        assertNotNull(web)
        // The shadow records the last URL passed to the WebView; the assertion checks it is the
        // URL from the intent extra.
        assertEquals("http://127.0.0.1:9/page.html", shadowOf(web).lastLoadedUrl)
        @Suppress("DEPRECATION")
        assertFalse(web!!.webViewClient.shouldOverrideUrlLoading(web, "http://127.0.0.1:9/other.html"))
        assertNull(nextStarted())
    }

    @Test
    fun logViewerListsTodaysLogAndScrollsToTopAndEnd() {
        // Coming to the foreground writes log lines of its own: let them land first, so the
        // marker is among the last lines, which the screen scrolls to.
        Robolectric.buildActivity(LogViewerActivity::class.java).setup().destroy()
        // Ten rounds of settle(100) plus a 100 ms sleep, about 2 s, for those foreground log
        // writes.
        repeat(10) { settle(100); Thread.sleep(100) }
        val logs = LocalLogManager.getInstance(app)
        // 200 lines and the marker make today's file longer than the visible list, so its first
        // line and its end cannot show together.
        repeat(200) { logs.writeLog("settings-test line $it") }
        logs.writeLog("settings-test marker line")
        // Today's file is named log_yyyy-MM-dd.csv with the default locale, and first holds its
        // opening line.
        val first = File(logs.getLogDirectory(), "log_${SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())}.csv").readLines().first()
        val screen = Robolectric.buildActivity(LogViewerActivity::class.java).setup().get()
        waitFor("log line") { screen.texts().any { "settings-test marker line" in it } }
        // The screen opens scrolled to the end, so the file's first line is not composed.
        assertFalse(first in screen.texts())

        // The two round buttons over the list carry no text: they come just before the back button.
        val (top, end) = screen.nodes().filter { it.config.getOrNull(SemanticsActions.OnClick) != null }.takeLast(3)
        top.config[SemanticsActions.OnClick].action!!()
        waitFor("the first line") { first in screen.texts() }
        // After scrolling to the top, the marker at the end is out of view.
        assertTrue(screen.texts().none { "settings-test marker line" in it })
        end.config[SemanticsActions.OnClick].action!!()
        waitFor("the last line") { screen.texts().any { "settings-test marker line" in it } && first !in screen.texts() }
    }

    @Test
    fun nightHoursAreSavedAndReadByTheLocationManager() {
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        prefs.enableNightLowPowerMode = false
        prefs.nightModeStartHour = hour
        prefs.nightModeEndHour = hour // start == end: no hour is night
        val locations = LocationManager2.getInstance(app)
        // Lets the manager take in the night-off state before the screen opens, so the later call
        // reports the change the screen causes.
        locations.handleNightModeChange()
        val screen = Robolectric.buildActivity(NightLowPowerModeActivity::class.java).setup().get()
        drain()
        screen.toggle(app.getString(R.string.settings_night_mode))
        assertTrue(prefs.enableNightLowPowerMode)
        // Switching night mode on with start equal to end still leaves the current hour outside
        // the night.
        assertFalse(FootprintTencentLocationManager.isNightTime())

        // The hour list opens a little above the current choice; any other hour as the end makes now night.
        val first = (hour - 2).coerceIn(0, 19)
        val end = if (first == hour) first + 1 else first
        screen.click(app.getString(R.string.night_mode_end))
        // Dialog items are labelled as two-digit hours, for example "09:00".
        clickInDialog("%02d:00".format(end))
        assertEquals(end, prefs.nightModeEndHour)
        assertTrue(FootprintTencentLocationManager.isNightTime())
        // The night state changed since the call before the screen opened, and this call returns
        // true.
        assertTrue(locations.handleNightModeChange())

        screen.click(app.getString(R.string.night_mode_start))
        // Setting the start to the end hour makes start equal end again, and no hour is night.
        clickInDialog("%02d:00".format(end))
        assertEquals(end, prefs.nightModeStartHour)
        assertFalse(FootprintTencentLocationManager.isNightTime())
    }

    @Test
    fun trustedWifiListIsWhatTheWifiManagerReads() {
        // Android reports the connected SSID only with fine location granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        prefs.enableWifiAutoGpsControl = false
        // The list and the switch start cleared, so every entry seen below comes from this test.
        prefs.wifiAutoGpsSsidList = ""
        forgetSingletons(WifiAutoGpsManager::class.java) // bound to this app
        val wifi = WifiAutoGpsManager.getInstance(app)
        // Monitoring is tied to the location manager, so a match can pause its GPS.
        wifi.startMonitoring(LocationManager2.getInstance(app)) // as the location service does
        val screen = Robolectric.buildActivity(WifiAutoGpsActivity::class.java).setup().get()
        drain()
        screen.toggle(app.getString(R.string.labWifiAutoGpsControl))
        assertTrue(prefs.enableWifiAutoGpsControl)
        screen.click("Add")
        // With no connection info set yet, adding shows the unknown-network text instead of
        // storing an SSID.
        assertTrue(app.getString(R.string.labWifiNetworkUnknown) in screen.texts())

        val info = ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID("HomeNet") }
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(info)
        repeat(15) { settle(100); Thread.sleep(100) } // the screen reads the SSID once a second (a real-time delay)
        screen.click("Add")
        // The list is stored as a JSON array of quoted SSIDs.
        assertEquals("[\"HomeNet\"]", prefs.wifiAutoGpsSsidList)
        waitFor("the SSID listed") { "HomeNet" in screen.texts() }
        // The switch is on and the connected SSID is listed, so GPS is paused.
        assertTrue(wifi.isGpsPaused())

        screen.click(app.getString(R.string.delete))
        // Deleting the only entry stores an empty array and resumes GPS.
        assertEquals("[]", prefs.wifiAutoGpsSsidList)
        assertFalse(wifi.isGpsPaused())
    }

    @Test
    fun permissionRowsShowTheRealStateAndOpenSettings() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Notifications are also turned off at the manager level, apart from the runtime
        // permission.
        nm.setNotificationsEnabled(false)
        val controller = Robolectric.buildActivity(PermissionCheckActivity::class.java).setup()
        val screen = controller.get()
        drain()
        assertTrue(app.getString(R.string.perm_location_none) in screen.texts())
        assertTrue(app.getString(R.string.perm_notification_disabled) in screen.texts())

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.POST_NOTIFICATIONS)
        nm.setNotificationsEnabled(true)
        // Resuming makes the screen read the new permission and notification state.
        controller.pause().resume()
        settle()
        assertTrue(app.getString(R.string.perm_location_bg) in screen.texts())
        assertTrue(app.getString(R.string.perm_notification_enabled) in screen.texts())

        // Both rows open this app's details page in system settings, and each intent is consumed
        // before the next click.
        for (row in listOf(R.string.perm_location_title, R.string.perm_notification_title)) {
            screen.click(app.getString(row))
            val intent = shadowOf(app).nextStartedActivity
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
            assertEquals("package:${app.packageName}", intent.dataString)
        }
    }

    @Test
    @Config(qualifiers = "h800dp") // the whole list in view: a lazy list composes only what shows
    fun aboutShowsVersionOpensLinksExportsAndDeletesTheAccount(): Unit = BackendServer().use { backend ->
        backend.pointApp(app)
        // Nobody signs in through the stand-in: the test puts a session on both sides.
        backend.accounts["token-1"] = "user-1"
        forgetSingletons(UserManager::class.java) // reads this app's prefs
        // commit writes synchronously, so UserManager sees the session as soon as it is built.
        app.getSharedPreferences(PreferenceDelegate.PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putString("user_id", "user-1").putString("user_bearer_token", "token-1").commit()
        val screen = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        drain()
        assertTrue(app.getString(R.string.about_version_format, "1.0 (1)") in screen.texts())

        screen.click(app.getString(R.string.privacy_policy))
        val web = shadowOf(app).nextStartedActivity
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        assertEquals("https://www.legal-docs.example/doc.html?t=privacy", web.getStringExtra(WebActivity.EXTRA_URL))

        screen.click(app.getString(R.string.about_export_database))
        // The done message formatted with an empty path serves as a prefix. The rest of the shown
        // text is the exported file's path, and that file must be non-empty.
        val done = app.getString(R.string.about_export_database_done, "")
        waitFor("export") { screen.texts().any { it.startsWith(done) } }
        assertTrue(File(screen.texts().first { it.startsWith(done) }.removePrefix(done)).length() > 0)

        screen.click(app.getString(R.string.dialog_delete_account_title))
        clickInDialog(app.getString(R.string.btn_confirm_delete))
        // Confirming the deletion signs the user out, removes the server account, records the
        // DELETE request and finishes the screen; each is awaited or asserted below.
        waitFor("signed out") { !UserManager.getInstance(app).isLoggedIn() }
        assertTrue(backend.accounts.isEmpty())
        assertTrue("DELETE /auth/account" in backend.requests)
        waitFor("back") { screen.isFinishing }
    }

    @Test
    fun logViewerSwitchesDaysAndSharesTheFile() {
        // The log manager is a singleton: bind it to this test's app, whose files the file provider serves.
        forgetSingletons(LocalLogManager::class.java)
        val logs = LocalLogManager.getInstance(app)
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val today = day.format(Date())
        // Yesterday is now minus 86 400 000 ms, which is 24 h.
        val yesterday = day.format(Date(System.currentTimeMillis() - 86_400_000L))
        // Yesterday's file is written directly in the log line format, so the viewer has a second
        // day to switch to.
        File(logs.getLogDirectory(), "log_$yesterday.csv").writeText("[10:00:00.000] yesterday's marker\n")
        logs.writeLog("log viewer test")
        val screen = Robolectric.buildActivity(LogViewerActivity::class.java).setup().get()
        drain()
        waitFor("today's log") { screen.texts().any { "log viewer test" in it } }

        screen.clickBeside(today, -1) // previous day
        waitFor("yesterday's log") { screen.texts().any { "yesterday's marker" in it } }
        screen.clickBeside(yesterday, 1) // next day
        waitFor("today's log") { today in screen.texts() && screen.texts().none { "yesterday's marker" in it } }

        screen.clickBeside(app.getString(R.string.log_viewer_title), 1) // share
        // peek leaves the intent queued; nextStartedActivity then consumes it.
        waitFor("share") { shadowOf(app).peekNextStartedActivity() != null }
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the actual send intent, whose stream is a content URI from the app's
        // file provider.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("${app.packageName}.fileprovider", uri.authority)
        // The shared file is today's log, the day shown after switching back.
        assertEquals("log_$today.csv", uri.lastPathSegment)
    }

    /** The member card (CardBackground) draws white text down to 60 % alpha, the overview's city chips (labelBackground) white. */
    @Test
    fun theThemeKeepsWhiteTextReadableOnTheMemberCardAndTheCityChips() {
        // Contrast ratio (L1 + 0.05) / (L2 + 0.05) as in WCAG, with the text composited over the
        // background first so its alpha counts. It assumes the text is the lighter colour, and 4.5
        // is the normal-text threshold.
        fun contrast(text: Color, background: Color) =
            (text.compositeOver(background).luminance() + 0.05) / (background.luminance() + 0.05)
        assertTrue(contrast(Color.White.copy(alpha = 0.6f), theme.CardBackground) >= 4.5)
        assertTrue(contrast(Color.White, theme.ThemeColors.labelBackground) >= 4.5)
    }

    @Test
    fun googleServicesShowNoneHereAndTheSwitchStaysOff() {
        // Set before the screen opens, so the test can show the screen keeps it while displaying
        // its switch off.
        prefs.useGoogleLocationService = true
        val screen = Robolectric.buildActivity(GoogleServicesExperimentActivity::class.java).setup().get()
        drain()
        assertTrue("未检测到" in screen.texts())
        // The first toggleable node on this screen is the services switch.
        val switch = screen.nodes().first { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }
        assertEquals(androidx.compose.ui.state.ToggleableState.Off, switch.config[SemanticsProperties.ToggleableState])
        // The switch is disabled as well as off, so the user cannot turn it on.
        assertTrue(SemanticsProperties.Disabled in switch.config)
        assertTrue(prefs.useGoogleLocationService) // the choice is kept for when the services come
    }
}
