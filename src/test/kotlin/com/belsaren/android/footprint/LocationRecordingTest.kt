/*
 * Robolectric tests that drive LocationService and the location stack the way a device would.
 * Startup resets the app's singletons and prefs, and a helper starts the service with
 * START_TRACKING and waits until LocationManager2 reports tracking. Simulated GPS locations go
 * through the shadow LocationManager, with the main looper idled after each one. Assertions read
 * the CSV day file in the external files dir, Realm, TrackDataProvider, the shadow AlarmManager,
 * PowerManager and NotificationManager, and a local weather server. The recording work runs on
 * other threads, so checks poll with waitFor, and absence is shown by idling for a fixed time.
 */
package com.belsaren.android.footprint

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Looper
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import app.prefs.PrefsStore
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.Manager.SeaLevelPressureManager
import com.belsaren.android.footprint.Manager.SensorDataManager
import com.belsaren.android.footprint.data.TrackDataProvider
import com.belsaren.android.footprint.keepalive.KeepAliveManager
import com.belsaren.android.footprint.location.FootprintTencentLocationManager
import com.belsaren.android.footprint.location.LocationDataRecorder
import com.belsaren.android.footprint.location.LocationManager2
import com.belsaren.android.footprint.location.SystemLocationManager
import com.belsaren.android.footprint.location.WifiAutoGpsManager
import com.belsaren.android.footprint.model.StepDataRealmModel
import com.belsaren.android.footprint.service.LocationService
import com.belsaren.android.footprint.testing.Midday
import com.belsaren.android.footprint.testing.clockReads
import com.belsaren.android.footprint.testing.forgetSingletons
import com.belsaren.android.footprint.testing.singletonField
import io.realm.kotlin.ext.query
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowWifiInfo
import org.robolectric.shadows.ShadowPowerManager
import java.io.File
import java.util.Calendar
import servers.weather.WeatherServer

/** Location recording: the service, the system provider's fixes, day files, Realm and TrackDataProvider. */
@RunWith(RobolectricTestRunner::class)
class LocationRecordingTest {
    /**
     * Read through a getter on every use, because each Robolectric test has its own Application.
     */
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * Looked up on each use rather than kept, so it follows the instance getInstance hands out
     * after startup has dropped the previous one.
     */
    private val tracker get() = LocationManager2.getInstance(app)
    /**
     * Taken once when JUnit creates the instance for a test, so every timestamp a test builds is
     * relative to the same instant; for example, now - 60_000 is one minute before it.
     */
    private val now = System.currentTimeMillis()
    @get:Rule val midday = Midday()

    /**
     * Runs before each test, and the order matters: the old Realm is closed before its manager is
     * forgotten, and the new RealmModelManager exists before the startup provider runs the app's
     * initializers.
     */
    @Before
    fun startup() {
        // The app's singletons outlive a Robolectric test: each test gets them anew, on its own app.
        (singletonField(RealmModelManager::class.java).get(null) as RealmModelManager?)?.realm?.close()
        // Every singleton on the service's path is dropped, so the next getInstance builds it
        // again on this test's Application.
        forgetSingletons(RealmModelManager::class.java, LocationManager2::class.java, LocationDataRecorder::class.java,
            SystemLocationManager::class.java, FootprintTencentLocationManager::class.java,
            WifiAutoGpsManager::class.java, TrackDataProvider::class.java, KeepAliveManager::class.java)
        // LocationService keeps a static isRunning flag that also outlives a test, so it is
        // cleared by reflection and each test starts from false.
        LocationService::class.java.getDeclaredField("isRunning").apply { isAccessible = true }.setBoolean(null, false)
        RealmModelManager.getInstance(app)
        // Runs the androidx startup InitializationProvider under the authority that library
        // registers, the package name plus ".androidx-startup", so the app's initializers run on
        // this test's Application.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        // Every test starts from the same prefs: consent and guide done, night low-power mode off,
        // running mode 0, no daily summary sent and summaries on. Tests that need other values set
        // them afterwards.
        PrefsStore.getSharedInstance().privacyPolicyAccepted = true
        PrefsStore.getSharedInstance().guidPageShown = true
        PrefsStore.getSharedInstance().enableNightLowPowerMode = false
        PrefsStore.getSharedInstance().runningModel = 0
        PrefsStore.getSharedInstance().lastDailySummaryNotificationTime = 0L
        PrefsStore.getSharedInstance().enableDailySummaryNotification = true
        // With these granted, the shadow LocationManager has a permitted app and an enabled GPS
        // provider to deliver simulated locations through.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    /**
     * Polls up to ms / 25 times, which is 200 rounds for the default 5_000. Each round idles the
     * main looper so posted work runs, checks ok, then sleeps 25 ms to let other threads work. It
     * throws AssertionError, which JUnit reports as a failure, once the rounds run out.
     */
    private fun waitFor(what: String, ms: Int = 5_000, ok: () -> Boolean) {
        repeat(ms / 25) {
            shadowOf(Looper.getMainLooper()).idle()
            if (ok()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * Creates the service with a START_TRACKING intent and delivers it as start id 1. It then
     * waits for isTracking, so a test reports locations only once tracking is on.
     */
    private fun startService(): ServiceController<LocationService> {
        val intent = Intent(app, LocationService::class.java).setAction("START_TRACKING")
        val controller = Robolectric.buildService(LocationService::class.java, intent).create().startCommand(0, 1)
        waitFor("tracking") { tracker.isTracking.value }
        return controller
    }

    /**
     * Builds a GPS location at 39.9042, 116.4074 with 8 m accuracy; tests vary only the time,
     * latitude, altitude and speed.
     */
    private fun fix(time: Long, lat: Double = 39.9042, lng: Double = 116.4074, alt: Double = 50.0, speed: Float = 1f) =
        Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; accuracy = 8f; altitude = alt; this.speed = speed; this.time = time
            elapsedRealtimeNanos = time * 1_000_000 // the shadow spaces deliveries by this clock
        }

    /**
     * Idling after simulateLocation runs the listener callbacks posted to the main looper before
     * the test goes on.
     */
    private fun deviceReports(location: Location) {
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(location)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Each day has its own CSV in the external files dir, named by
     * LocationDataRecorder.dayKey(time).
     */
    private fun dayFile(time: Long) = File(app.getExternalFilesDir(null), "${LocationDataRecorder.dayKey(time)}.csv")

    /**
     * Drops the header line and blank lines. A missing file gives an empty list, so waitFor can
     * poll before the recorder has created it.
     */
    private fun rows(file: File) = if (file.exists()) file.readLines().drop(1).filter { it.isNotBlank() } else emptyList()

    @Test
    fun serviceRunsInForegroundAndRecordsTheDevicesFix() {
        // The service must be in the foreground, and not stopped, before anything is reported.
        val service = startService().get()
        assertNotNull(shadowOf(service).lastForegroundNotification)
        assertFalse(shadowOf(service).isForegroundStopped)

        val t = now - 60_000
        deviceReports(fix(t))
        waitFor("the day file row") { rows(dayFile(t)).size == 1 }
        val row = rows(dayFile(t)).single().split(",")
        // The first column holds whole seconds: a time of 1_700_000_000_123 ms is written as
        // 1700000000.
        assertEquals((t / 1000).toString(), row[0])
        assertEquals(39.9042, row[1].toDouble(), 1e-6)
        assertEquals(116.4074, row[2].toDouble(), 1e-6)
        // lastLocation keeps the exact millisecond time of the delivered location.
        assertEquals(t, tracker.lastLocation!!.time)
    }

    @Test
    fun destroyingTheServiceStopsUpdates() {
        val controller = startService()
        val t = now - 120_000
        deviceReports(fix(t))
        // destroy runs synchronously, so isTracking is checked without waiting.
        controller.destroy()
        assertFalse(tracker.isTracking.value)

        deviceReports(fix(t + 60_000, lat = 39.91))
        // A location 0.0058° further north, reported after destroy, does not replace the current
        // one, which shows that updates stopped.
        assertEquals(t, tracker.currentLocation.value!!.time)
    }

    @Test
    fun aJumpTheOffsetFilterRejectsIsNotRecorded() {
        startService()
        val t = now - 180_000
        deviceReports(fix(t))
        waitFor("the first row") { rows(dayFile(t)).size == 1 }
        // 55 km in a minute: a drift jump
        deviceReports(fix(t + 60_000, lat = 40.4042))
        // This location is 0.0008° (about 90 m) from the first after two minutes, so it is kept.
        // Waiting for the second row also gives the jump time to land if it were going to.
        deviceReports(fix(t + 120_000, lat = 39.9050))
        waitFor("the next good fix") { rows(dayFile(t)).size == 2 }

        // The latitude column shows which reports were kept: the 40.4042 jump is absent.
        assertEquals(listOf(39.9042, 39.905), rows(dayFile(t)).map { it.split(",")[1].toDouble() })
    }

    @Test
    fun dayRollOverMovesYesterdaysFileIntoRealmAndTrackDataProviderReturnsBothDays() {
        startService()
        // Noon yesterday in local time; the minutes and seconds keep their current values.
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1); set(Calendar.HOUR_OF_DAY, 12) }
        deviceReports(fix(yesterday.timeInMillis))
        waitFor("yesterday's file") { rows(dayFile(yesterday.timeInMillis)).size == 1 }

        // A location dated today makes the recorder move yesterday's file into Realm. The test
        // then waits for the Realm row, the deleted file and today's row, in that order.
        deviceReports(fix(now - 60_000, lat = 39.9050))
        val realm = RealmModelManager.getInstance(app).realm
        waitFor("yesterday's rows in Realm") { realm.query<StepDataRealmModel>().count().find() == 1L }
        val stored = realm.query<StepDataRealmModel>().find().single()
        // Realm stores the time in seconds, along with the calendar fields of yesterday's date.
        assertEquals(yesterday.timeInMillis / 1000, stored.dataTime)
        assertEquals(yesterday.get(Calendar.YEAR), stored.year)
        assertEquals(yesterday.get(Calendar.DAY_OF_MONTH), stored.day)
        assertEquals(yesterday.get(Calendar.DAY_OF_YEAR), stored.dayOfThisyear)
        waitFor("yesterday's file removed") { !dayFile(yesterday.timeInMillis).exists() }
        waitFor("today's row") { rows(dayFile(now)).size == 1 }

        val provider = TrackDataProvider.getInstance(app)
        runBlocking {
            // Yesterday's point is still returned after its day file has been deleted.
            assertEquals(listOf(39.9042), provider.getYesterdayTrack().map { it.latitude })
            assertEquals(listOf(39.905), provider.getTodayTrack().map { it.latitude })
        }
    }

    @Test
    fun pointsOnIgnoredTimestampsStayOutOfTodaysTrack() {
        startService()
        val t = now - 300_000
        deviceReports(fix(t))
        waitFor("the first row") { rows(dayFile(t)).size == 1 }
        deviceReports(fix(t + 60_000, lat = 39.9050))
        waitFor("two rows") { rows(dayFile(t)).size == 2 }
        val recorder = LocationDataRecorder.getInstance(app)
        // Ignored locations are keyed by the row's time in seconds, the same value as the file's
        // first column.
        recorder.addIgnoredLocations(listOf(t / 1000))

        val provider = TrackDataProvider.getInstance(app)
        runBlocking { assertEquals(listOf(39.905), provider.getTodayTrack().map { it.latitude }) }
        // Removing the timestamp brings the point back, so ignoring a point can be undone.
        recorder.removeIgnoredTimestamps(listOf(t / 1000))
        runBlocking { assertEquals(listOf(39.9042, 39.905), provider.getTodayTrack().map { it.latitude }) }
    }

    /**
     * Milliseconds from now to the earliest scheduled alarm; the !! fails the test when none is
     * scheduled.
     */
    private fun nextAlarmIn(): Long =
        shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()!!.triggerAtMs - now

    @Test
    fun nightHoursReleaseTheWakeLockAndUseTheNightAlarmInterval() {
        // Lets the shadow AlarmManager accept exact alarms.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val hour = Calendar.getInstance()[Calendar.HOUR_OF_DAY]
        // night from this hour to the hour before it: both boundaries are far off
        PrefsStore.getSharedInstance().apply {
            // Night starts this hour and ends the hour before, so the current hour is inside it;
            // at 14:00, for example, night runs from 14 to 13.
            enableNightLowPowerMode = true; nightModeStartHour = hour; nightModeEndHour = (hour + 23) % 24
        }
        // Only create is called, with no start command. The expected 60 min interval may be off by
        // up to 10 s.
        Robolectric.buildService(LocationService::class.java).create()
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
        assertEquals(60 * 60_000.0, nextAlarmIn().toDouble(), 10_000.0)
    }

    @Test
    fun dayHoursHoldTheWakeLockAndUseTheDayAlarmInterval() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val hour = Calendar.getInstance()[Calendar.HOUR_OF_DAY]
        PrefsStore.getSharedInstance().apply {
            // Night is two to three hours ahead, so now is outside it; at 22:00 the modulo makes
            // the window 0 to 1.
            enableNightLowPowerMode = true; nightModeStartHour = (hour + 2) % 24; nightModeEndHour = (hour + 3) % 24
        }
        // Same as the night test, but here the wake lock must be held and the interval is 30 min.
        Robolectric.buildService(LocationService::class.java).create()
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)
        assertEquals(30 * 60_000.0, nextAlarmIn().toDouble(), 10_000.0)
    }

    @Test
    fun theAlarmReceiverRestartsTheServiceAndSchedulesTheNextAlarm() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // Running mode 2 is the mode this test pairs with a 60 min next alarm.
        PrefsStore.getSharedInstance().runningModel = 2
        // Calls the receiver directly with its action instead of firing a real alarm.
        LocationService.WakeLockAlarmReceiver().onReceive(app,
            Intent("com.belsaren.android.footprint.WAKELOCK_ALARM").setPackage(app.packageName))

        // The receiver's restart shows up as a started service carrying ALARM_WAKEUP_START.
        val started = shadowOf(app).nextStartedService
        assertEquals(LocationService::class.java.name, started.component!!.className)
        assertEquals("ALARM_WAKEUP_START", started.action)
        assertEquals(60 * 60_000.0, nextAlarmIn().toDouble(), 10_000.0)
    }

    @Test
    fun onATrustedWifiGpsPausesAndOffItResumes() {
        // The SSID list is a JSON array string, and the connection's SSID matches its one entry.
        PrefsStore.getSharedInstance().apply { enableWifiAutoGpsControl = true; wifiAutoGpsSsidList = "[\"Home\"]" }
        shadowOf(app.getSystemService(WifiManager::class.java))
            .setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID("Home") })
        // Started without startService, which would wait for tracking that must stay off here.
        Robolectric.buildService(LocationService::class.java, Intent(app, LocationService::class.java).setAction("START_TRACKING"))
            .create().startCommand(0, 1)
        val wifiGps = WifiAutoGpsManager.getInstance(app)
        waitFor("GPS paused") { wifiGps.isGpsPaused() }
        assertFalse(tracker.isTracking.value)
        deviceReports(fix(now - 120_000))
        // While GPS is paused, a reported location is not taken.
        assertNull(tracker.currentLocation.value)

        // the Wi-Fi goes away
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // Every registered network callback gets onLost for a shadow network with id 1. The resume
        // is checked without idling, so it has happened by the time the callbacks return.
        shadowOf(cm).networkCallbacks.forEach { it.onLost(ShadowNetwork.newInstance(1)) }
        assertFalse(wifiGps.isGpsPaused())
        assertTrue(tracker.isTracking.value)
        deviceReports(fix(now - 60_000))
        assertEquals(now - 60_000, tracker.currentLocation.value!!.time)
    }

    @Test
    fun afterBootTheReceiverStartsTheLocationService() {
        val boot = Intent(Intent.ACTION_BOOT_COMPLETED)
        // The manifest must declare a receiver for BOOT_COMPLETED.
        assertTrue(shadowOf(app).hasReceiverForIntent(boot))
        app.sendBroadcast(boot)
        // the receiver gives the system 15 s after boot before it starts the keep-alive
        var started: Intent? = null
        // The 25 s limit covers the receiver's 15 s delay. Each poll takes one started service off
        // the queue, so other services started meanwhile are skipped.
        waitFor("the service start", ms = 25_000) {
            started = shadowOf(app).nextStartedService
            started?.component?.className == LocationService::class.java.name
        }
        assertEquals("START_TRACKING", started!!.action)
    }

    /**
     * Sends ALARM_WAKEUP_START to an already created service as start id 2.
     */
    private fun alarm(service: ServiceController<LocationService>) =
        service.withIntent(Intent(app, LocationService::class.java).setAction("ALARM_WAKEUP_START")).startCommand(0, 2)

    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /**
     * Unlike waitFor, it always runs the whole time, so tests use it to show that something did
     * not happen.
     */
    private fun idleFor(ms: Long) {
        repeat((ms / 25).toInt()) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) }
    }

    /** Three fixes 100 m apart in the last minutes, recorded by a running service (one at a time, as a device sends them). */
    private fun serviceWithThreeFixes(): ServiceController<LocationService> {
        val service = startService()
        // The three locations step north 0.0009° each, about 100 m, with altitudes of 50, 80 and
        // 60 m and speeds of 2, 5 and 3 m/s. Each one waits for its row, so the recorder takes
        // them in order.
        val t = now - 240_000
        listOf(fix(t, alt = 50.0, speed = 2f), fix(t + 60_000, lat = 39.9051, alt = 80.0, speed = 5f),
            fix(t + 120_000, lat = 39.9060, alt = 60.0, speed = 3f)).forEachIndexed { i, location ->
            deviceReports(location)
            waitFor("row ${i + 1}") { rows(dayFile(t)).size == i + 1 }
        }
        return service
    }

    @Test
    fun afterNinePmTheAlarmPostsTodaysSummaryOnceADay() {
        clockReads(22)
        val service = serviceWithThreeFixes()
        // With summaries turned off, the alarm posts nothing.
        PrefsStore.getSharedInstance().enableDailySummaryNotification = false
        alarm(service)
        idleFor(1_000)
        assertNull(notifications.getNotification(2002))

        PrefsStore.getSharedInstance().enableDailySummaryNotification = true
        alarm(service)
        waitFor("the summary") { notifications.getNotification(2002) != null }
        // Three points and two 100 m legs give 200 m, the top altitude is 80.0 m, and the top
        // speed is 5 m/s × 3.6 = 18.0 km/h.
        assertEquals("今日记录：3个点，里程：200米，最高海拔：80.0米，最快速度：18.0km/h",
            notifications.getNotification(2002).extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        // Once posted, the day is marked as sent, so a later alarm posts nothing even after the
        // notification is cancelled.
        waitFor("the day marked as sent") { PrefsStore.getSharedInstance().lastDailySummaryNotificationTime > 0 }
        app.getSystemService(NotificationManager::class.java)!!.cancel(2002)
        alarm(service)
        idleFor(1_000)
        assertNull(notifications.getNotification(2002))
    }

    @Test
    fun beforeNinePmTheAlarmPostsNoSummary() {
        clockReads(20)
        alarm(serviceWithThreeFixes())
        idleFor(1_000)
        assertNull(notifications.getNotification(2002))
    }

    @Test
    fun withNoPointsTodayTheAlarmPostsNoSummary() {
        clockReads(22)
        alarm(startService())
        idleFor(1_000)
        assertNull(notifications.getNotification(2002))
        // With no points, nothing is marked as sent, so a later alarm that day can still post.
        assertEquals(0L, PrefsStore.getSharedInstance().lastDailySummaryNotificationTime)
    }

    /** A fix refreshes the sea-level pressure behind the barometric altitude, at most every 30 min or 50 km. */
    @Test
    fun aFixRefreshesTheSeaLevelPressureFromTheWeatherService(): Unit = WeatherServer().use { weather ->
        weather.pointApp()
        weather.pressureMsl = 1002.5
        weather.temperature = -3.0
        // Dropped again here so the pressure manager is built after pointApp.
        forgetSingletons(SensorDataManager::class.java, SeaLevelPressureManager::class.java)
        val slp = SeaLevelPressureManager.getInstance(app)
        startService()
        deviceReports(fix(now - 1_200_000))
        waitFor("the sea-level pressure") { slp.getCurrentSLP() == 1002.5f }
        assertEquals(-3.0f, slp.temperature.value)
        // Exactly one request, for the first location's coordinates.
        assertEquals(listOf(39.9042 to 116.4074), weather.requests)

        // A location 0.0008° north a minute later, about 90 m away and within 30 min, triggers no
        // request.
        deviceReports(fix(now - 1_140_000, lat = 39.9050))
        deviceReports(fix(now - 300_000, lat = 40.5)) // 66 km in 14 min: a train, not a jump
        // The third location is 15 min after the first, inside 30 min, but 0.5958° north, about 66
        // km, which is over 50 km, so distance alone triggers the second request.
        waitFor("a refresh 66 km away") { weather.requests.size == 2 }
        assertEquals(40.5, weather.requests.last().first, 0.0)
        System.setProperty("footprint.weather_url", "http://127.0.0.1:9")
    }
}
