package com.belsaren.android.footprint

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import app.prefs.PrefsStore
import com.belsaren.android.footprint.Manager.FavoritePlaceManager
import com.belsaren.android.footprint.Manager.GuestMembershipManager
import com.belsaren.android.footprint.Manager.LocalLogManager
import com.belsaren.android.footprint.keepalive.SystemBroadcastReceiver
import com.belsaren.android.footprint.location.LocationManager2
import com.belsaren.android.footprint.model.FavoritePlace
import com.belsaren.android.footprint.testing.click
import com.belsaren.android.footprint.testing.node
import com.belsaren.android.footprint.testing.settle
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
import org.robolectric.shadows.ShadowDialog

/** Settings and the screens it opens (issue 10). */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private val prefs get() = PrefsStore.getSharedInstance()

    private val locale = java.util.Locale.getDefault()

    @After
    fun restoreLocale() = java.util.Locale.setDefault(locale)

    @Before
    fun startup() {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        prefs.privacyPolicyAccepted = true
        prefs.guidPageShown = true
    }

    /** Forgets what was started so far (coming to the foreground opens the map when no task is on top here). */
    private fun drain() { settle(); while (shadowOf(app).nextStartedActivity != null) Unit }
    private fun nextStarted(): String? = shadowOf(app).nextStartedActivity?.component?.className
    private fun clipboard(): String? =
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip?.getItemAt(0)?.text?.toString()

    private fun waitFor(what: String, cond: () -> Boolean) {
        repeat(100) { if (cond()) return; settle(100); Thread.sleep(50) }
        error("timed out waiting for $what")
    }

    /** Clicks the switch in the same row as [title]. */
    private fun Activity.toggle(title: String) {
        val label = node(title)
        var row: SemanticsNode? = label
        fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }
        while (row != null) {
            val after = row.all().dropWhile { it.id != label.id }
            val sw = after.firstOrNull { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }
            if (sw != null) { sw.config[SemanticsActions.OnClick].action!!(); settle(); return }
            row = row.parent
        }
        error("no switch near '$title'")
    }

    /** Clicks [text] in the latest dialog window (Compose dialogs have their own window). */
    private fun clickInDialog(text: String) {
        fun roots(v: View): List<ViewRootForTest> = when (v) {
            is ViewRootForTest -> listOf(v)
            is ViewGroup -> (0 until v.childCount).flatMap { roots(v.getChildAt(it)) }
            else -> emptyList()
        }
        fun walk(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::walk)
        val nodes = roots(ShadowDialog.getLatestDialog().window!!.decorView)
            .flatMap { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        var n: SemanticsNode? = nodes.first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
        n!!.config[SemanticsActions.OnClick].action!!()
        settle()
    }

    @Test
    fun eachSettingsEntryOpensItsScreenOrDoesItsAction() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        drain()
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
        for ((text, screen) in opens) {
            settings.click(app.getString(text))
            assertEquals(app.getString(text), screen.name, nextStarted())
        }
        settings.click(app.getString(R.string.settings_menu_contact))
        assertEquals("support@mail.example", clipboard())
        settings.click(app.getString(R.string.settings_menu_share))
        assertEquals("https://www.app-site.example/", clipboard())
        settings.click(app.getString(R.string.settings_menu_wechat_public))
        assertEquals("example_wechat", clipboard())

        settings.click(app.getString(R.string.settings_btn_back_map))
        assertTrue(settings.isFinishing)
    }

    @Test
    fun pickedLanguageIsSavedAndUsedAfterTheRestart() {
        val screen = Robolectric.buildActivity(LanguageSettingsActivity::class.java).setup().get()
        settle()
        screen.click(app.getString(R.string.settings_language_en))
        assertEquals("en", prefs.languageCode)

        clickInDialog(app.getString(R.string.settings_delete_status_clear_confirm))
        val restart = shadowOf(app).nextStartedActivity
        assertEquals(GuideActivity::class.java.name, restart.component!!.className)
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)

        val after = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertEquals("en", after.resources.configuration.locales[0].language)
    }

    @Test
    fun notificationPermissionShowsAndSwitchesReachTheirSenders() {
        val controller = Robolectric.buildActivity(NotificationSettingsActivity::class.java).setup()
        val screen = controller.get()
        settle()
        assertTrue(app.getString(R.string.notification_permission_denied_desc) in screen.texts())
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        controller.pause().resume()
        settle()
        assertTrue(app.getString(R.string.notification_permission_granted) in screen.texts())

        val daily = prefs.enableDailySummaryNotification
        screen.toggle(app.getString(R.string.notification_daily_summary_title))
        assertEquals(!daily, prefs.enableDailySummaryNotification)
        assertFalse(prefs.enableSurvivalReminderNotification)
        screen.toggle(app.getString(R.string.notification_survival_reminder_title))
        assertTrue(prefs.enableSurvivalReminderNotification)

        // The screen-on broadcast posts the survival reminder only when its switch is on.
        SystemBroadcastReceiver().onReceive(app, Intent(Intent.ACTION_SCREEN_ON))
        val nm = app.getSystemService(NotificationManager::class.java)
        waitFor("survival reminder") { shadowOf(nm).getNotification(2003) != null }
    }

    @Test
    fun addedFavouritePlaceIsSavedAndListedUpToFive() {
        prefs.lastLocationLatitude = 39.9087
        prefs.lastLocationLongitude = 116.3975
        val manager = FavoritePlaceManager.getInstance(app)
        manager.savePlaces(ArrayList((1..4).map { FavoritePlace(name = "P$it", address = "P$it", latitude = 30.0, longitude = 104.0, radius = 200) }))
        val screen = Robolectric.buildActivity(FavoritePlacesActivity::class.java).setup().get()
        settle()
        assertTrue("P4" in screen.texts())

        screen.click("Add Favorite Place")
        val loading = app.getString(R.string.fav_places_address_loading)
        waitFor("address") { loading !in screen.texts() }
        screen.click(app.getString(R.string.fav_places_save_to_my_places))

        val added = manager.favoritePlaces.value
        assertEquals(5, added.size)
        val place = added.last()
        assertEquals(39.9087, place.latitude, 1e-5)
        assertEquals(116.3975, place.longitude, 1e-5)
        assertEquals(100, place.radius)
        assertTrue(place.address.isNotBlank() && place.address != loading)
        assertTrue(place.name in screen.texts())
        assertFalse("Add Favorite Place" in screen.texts())

        // Manage mode: tapping a place removes it.
        screen.click(app.getString(R.string.action_edit))
        screen.click("P1")
        assertEquals(listOf("P2", "P3", "P4", place.name), manager.favoritePlaces.value.map { it.name })
        assertFalse("P1" in screen.texts())
    }

    @Test
    fun nonMemberGetsVipScreenForVipModesAndNormalIsSaved() {
        prefs.runningModel = 1
        val screen = Robolectric.buildActivity(LocationModeActivity::class.java).setup().get()
        drain()
        screen.click(app.getString(R.string.location_mode_saving_title))
        assertEquals(VipSubscriptionActivity::class.java.name, nextStarted())
        assertEquals(1, prefs.runningModel)

        screen.click(app.getString(R.string.location_mode_normal_title))
        assertEquals(0, prefs.runningModel)
        assertNull(nextStarted())
    }

    @Test
    fun memberPicksHighAccuracyAndUpdatesRestart() {
        // Paid, set by test code only, and unset after (the manager is a process-wide singleton).
        val guest = GuestMembershipManager::class.java.getDeclaredField("prefs")
            .apply { isAccessible = true }.get(GuestMembershipManager.getInstance(app)) as android.content.SharedPreferences
        guest.edit().putLong("vip_expire_time", System.currentTimeMillis() + 86_400_000L).commit()
        try { pickHighAccuracyAsMember() } finally { guest.edit().remove("vip_expire_time").commit() }
    }

    private fun pickHighAccuracyAsMember() {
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
        fun find(v: View): WebView? = v as? WebView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        val web = find(screen.window.decorView)
        assertNotNull(web)
        assertEquals("http://127.0.0.1:9/page.html", shadowOf(web).lastLoadedUrl)
        @Suppress("DEPRECATION")
        assertFalse(web!!.webViewClient.shouldOverrideUrlLoading(web, "http://127.0.0.1:9/other.html"))
        assertNull(nextStarted())
    }

    @Test
    fun logViewerListsTodaysLog() {
        // Coming to the foreground writes log lines of its own: let them land first, so the
        // marker is among the last lines, which the screen scrolls to.
        Robolectric.buildActivity(LogViewerActivity::class.java).setup().destroy()
        repeat(10) { settle(100); Thread.sleep(100) }
        LocalLogManager.getInstance(app).writeLog("settings-test marker line")
        val screen = Robolectric.buildActivity(LogViewerActivity::class.java).setup().get()
        waitFor("log line") { screen.texts().any { "settings-test marker line" in it } }
    }
}
