/*
 * Robolectric tests that drive the lab activity and its screens, then check what each action
 * saved, started or showed. Before each test, startup drops the app's cached singletons, opens a
 * fresh Realm, grants the Bluetooth and location permissions and switches on the shadow adapter.
 * Each test then opens LabActivity through lab, optionally at a screen named by the target_screen
 * extra. It acts on Compose semantics nodes through click, toggle and slide, and feeds simulated
 * GATT, scan, sensor and location events through Robolectric shadows. Work that finishes on other
 * threads is awaited with waitFor. Assertions read the prefs, the queue of started intents, the
 * BLE state flows and the monitor windows' texts.
 */
package com.belsaren.android.footprint

import android.Manifest
import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import android.view.View
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.core.app.ApplicationProvider
import app.prefs.PrefsStore
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.Manager.SeaLevelPressureManager
import com.belsaren.android.footprint.Manager.SensorDataManager
import com.belsaren.android.footprint.ble.BleDataCodec
import com.belsaren.android.footprint.ble.BlePairedDevice
import com.belsaren.android.footprint.ble.BleProtocol
import com.belsaren.android.footprint.ble.BleServerState
import com.belsaren.android.footprint.ble.BleState
import com.belsaren.android.footprint.ble.BleTrackServer
import com.belsaren.android.footprint.data.TrackDataProvider
import com.belsaren.android.footprint.location.LocationDataRecorder
import com.belsaren.android.footprint.location.LocationManager2
import com.belsaren.android.footprint.model.StepDataRealmModel
import io.realm.kotlin.ext.query
import com.belsaren.android.footprint.service.FloatingMonitorService
import com.belsaren.android.footprint.service.StatusBarMonitorService
import com.belsaren.android.footprint.testing.Midday
import com.belsaren.android.footprint.testing.click
import com.belsaren.android.footprint.testing.drain
import com.belsaren.android.footprint.testing.forgetSingletons
import com.belsaren.android.footprint.testing.nodes
import com.belsaren.android.footprint.testing.prepareAnimatedScreens
import com.belsaren.android.footprint.testing.settle
import com.belsaren.android.footprint.testing.singletonField
import com.belsaren.android.footprint.testing.slide
import com.belsaren.android.footprint.testing.texts
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowSettings

/** The lab: its menu, BLE track sharing, the floating and status-bar monitors. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1400dp") // the BLE screen is a lazy list, which composes only the cards in view
class LabTest {
    @get:Rule val midday = Midday()
    /**
     * These getters resolve again on every read, so after startup replaces the singletons, each
     * use sees this test's application, store and adapter rather than a copy held from earlier.
     */
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private val prefs get() = PrefsStore.getSharedInstance()
    /**
     * The !! turns a missing BluetoothManager into an immediate NullPointerException instead of a
     * null adapter deeper in a test.
     */
    private val adapter get() = app.getSystemService(BluetoothManager::class.java)!!.adapter

    @Before
    fun startup() {
        // The app's singletons outlive a Robolectric test: each test gets them anew, on its own app.
        (singletonField(RealmModelManager::class.java).get(null) as RealmModelManager?)?.realm?.close()
        // The old Realm is closed before its holder is forgotten, so the previous test's database
        // is not left open once the singleton field is cleared.
        forgetSingletons(RealmModelManager::class.java, LocationManager2::class.java, LocationDataRecorder::class.java,
            TrackDataProvider::class.java, SensorDataManager::class.java, SeaLevelPressureManager::class.java)
        // Created at once on this test's application, so later getInstance calls from the screens
        // and the tests find the same instance.
        RealmModelManager.getInstance(app)
        prepareAnimatedScreens(app)
        // Scanning, connecting and advertising each need their own permission on the BLE paths,
        // and the fine-location grant covers the location fixes fed in later.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION)
        // With the shadow adapter reported as enabled, the BLE server and client code proceed
        // instead of stopping at a radio-off check.
        shadowOf(adapter).setEnabled(true)
        adapter.name = "FP" // the scan response carries the name: a short one fits the 31 bytes
    }

    /**
     * Polls at most 100 times. The condition is checked first, so a condition already true returns
     * with no waiting. Otherwise each round pushes pending Compose snapshot writes, so state
     * changed off the main thread reaches the composition, then settles and sleeps 50 ms. After
     * the last round, error throws an IllegalStateException that names what was awaited.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        repeat(100) { if (cond()) return; Snapshot.sendApplyNotifications(); settle(100); Thread.sleep(50) }
        error("timed out waiting for $what")
    }

    /** The services started since the last call. */
    private fun started(): List<Intent> = generateSequence { shadowOf(app).nextStartedService }.toList()

    /**
     * The extra is added only when a target is given, so lab() opens the menu itself. setup() runs
     * the activity up to resumed, and the controller is returned so a test can later pause and
     * resume it.
     */
    private fun lab(target: String? = null) = Robolectric.buildActivity(LabActivity::class.java,
        Intent(app, LabActivity::class.java).apply { if (target != null) putExtra("target_screen", target) }).setup()

    /** Clicks the switch in the same row as [title] (the rows' switches carry no text). */
    private fun Activity.toggle(title: String) {
        // Relies on the semantics nodes coming in screen order: the switch is taken to be the
        // first toggleable node at or after the title's row.
        val all = nodes()
        // Matches the whole text exactly. If no node has it, from is -1 and drop throws an
        // IllegalArgumentException instead of silently picking the first switch on screen.
        val from = all.indexOfFirst { n -> n.texts().any { it == title } }
        val sw = all.drop(from).first { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }
        // Calls the node's click action directly rather than a touch, and the !! fails if the
        // switch carries no action.
        sw.config[SemanticsActions.OnClick].action!!()
        settle()
    }

    /**
     * A GPS fix stamped with the current time, with fixed accuracy and altitude, so only the
     * coordinates differ between the fixes the tests feed in.
     */
    private fun fix(lat: Double, lng: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = lng; accuracy = 5f; altitude = 40.0; time = System.currentTimeMillis()
    }

    @Test
    fun eachLabEntryOpensItsScreenOrSettingsPage() {
        // Opens the menu with no target screen.
        val screen = lab().get()
        drain()
        val details = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        fun s(id: Int) = app.getString(id)
        // Pairs each menu entry with what it should open. The value is a target_screen name for
        // in-app screens, an activity class name for separate activities, or a Settings action for
        // system pages.
        val opens = listOf(
            "蓝牙设置" to Settings.ACTION_BLUETOOTH_SETTINGS, "应用权限" to details, s(R.string.perm_battery_title) to details,
            s(R.string.perm_autostart_title) to details, "Google 服务定位" to details,
            s(R.string.night_mode_title) to NightLowPowerModeActivity::class.java.name, s(R.string.log_title) to LogViewerActivity::class.java.name,
            s(R.string.lab_ble_share_title) to "ble_share", s(R.string.floating_settings_screen_title) to "floating_monitor", "状态栏监测" to "status_bar_monitor",
            s(R.string.labWifiAutoGpsControl) to WifiAutoGpsActivity::class.java.name, s(R.string.train_import_title) to TrainImportActivity::class.java.name,
        )
        for ((entry, expected) in opens) {
            screen.click(entry)
            val intent = shadowOf(app).nextStartedActivity
            // The order of the fallbacks matters. An in-app screen is told apart by its extra
            // first, then by its component class, and a system settings intent, which has neither,
            // falls through to its action.
            val got = intent.getStringExtra("target_screen") ?: intent.component?.className ?: intent.action
            // The entry's title is the failure message, so a mismatch names the menu entry that
            // opened the wrong page.
            assertEquals(entry, expected, got)
        }
    }

    @Test
    fun serverOpensGattAdvertisesAndSendsEachFixAndHistory() {
        // Both prefs are set before the activity is built, so the BLE screen starts in server mode
        // with sharing on.
        prefs.bleEnabled = true
        prefs.bleRole = "server"
        val screen = lab("ble_share").get()
        drain()
        // Takes the foreground-service intent the screen started, out of all the services started
        // so far.
        val bleService = started().first { it.component?.className == BleTrackServer.BleForegroundService::class.java.name }
        // Running create and onStartCommand with that same intent is what posts the foreground
        // notification checked next.
        val foreground = Robolectric.buildService(BleTrackServer.BleForegroundService::class.java, bleService).create().startCommand(0, 1).get()
        assertNotNull(shadowOf(foreground).lastForegroundNotification)
        val ble = LocationManager2.getInstance(app).bleService
        // gattServer is private to BleTrackServer, so it is read by reflection.
        val gatt = BleTrackServer::class.java.getDeclaredField("gattServer").apply { isAccessible = true }
        // The server is opened asynchronously after the screen starts it.
        waitFor("GATT server") { gatt.get(ble) != null }
        val server = gatt.get(ble) as BluetoothGattServer
        val service = server.getService(BleProtocol.SERVICE_UUID)
        assertNotNull(service.getCharacteristic(BleProtocol.COMMAND_CHAR_UUID))

        // The radio reports the service added: the server advertises.
        val radio = shadowOf(server).gattServerCallback
        // Simulates the radio confirming the service. Advertising is expected to follow this
        // callback, not the opening of the server.
        radio.onServiceAdded(BluetoothGatt.GATT_SUCCESS, service)
        settle()
        val advertiser = shadowOf(adapter.bluetoothLeAdvertiser)
        // The failure message carries the server's current state.
        assertTrue("${ble.stateFlow.value}", advertiser.advertisementRequestCount > 0)

        // A peer connects; each new fix goes to it as an encoded packet.
        val peer = adapter.getRemoteDevice("11:22:33:44:55:66")
        // The peer must be connected before the fix is fed in, otherwise there is no one to
        // notify.
        shadowOf(server).notifyConnection(peer)
        waitFor("peer connected") { ble.stateFlow.value == BleServerState.CONNECTED }
        waitFor("peer shown") { "11:22:33:44:55:66" in screen.texts() }
        // Goes through the same location entry point as a real update, so the fix is both recorded
        // and shared.
        LocationManager2.getInstance(app).handleLocationUpdate(fix(39.9042, 116.4074), "GPS")
        val live = service.getCharacteristic(BleProtocol.COMMAND_CHAR_UUID)
        waitFor("packet") { live.value != null }
        // single() also asserts that the packet holds exactly one point.
        val sent = BleDataCodec.decodePoints(live.value).single()
        assertEquals(39.9042, sent.latitude, 1e-5)
        assertEquals(116.4074, sent.longitude, 1e-5)

        // A history request is answered in batches, then with history_complete, with its range's points alone.
        // The app is open: the fix is in the day file and in Realm, and goes once.
        waitFor("fix recorded") { RealmModelManager.getInstance(app).realm.query<StepDataRealmModel>().count().find() == 1L }
        val nowSec = System.currentTimeMillis() / 1000
        // Adds a stored point one hour old, outside the requested range, so it must not be sent.
        RealmModelManager.getInstance(app).realm.writeBlocking {
            copyToRealm(StepDataRealmModel().apply { dataTime = nowSec - 3600; latitude = 39.9; longitude = 116.4 })
        }
        // Asks for the last 60 seconds only: from nowSec - 60 to nowSec.
        val ask = BleProtocol.buildCommandJson("send_history", nowSec - 60, nowSec).toByteArray()
        // Arguments follow the GATT write-request callback: request id 1, not a prepared write,
        // response needed, offset 0, then the command bytes.
        shadowOf(server).notifyOnCharacteristicWriteRequest(peer, 1, service.getCharacteristic(BleProtocol.COUNT_CHAR_UUID), false, true, 0, ask)
        val ack = service.getCharacteristic(BleProtocol.ACK_CHAR_UUID)
        waitFor("history sent") { ack.value != null && JSONObject(String(ack.value)).optString("state") == "history_complete" }
        // Exactly one point in range: the hour-old row is left out, and the fix held in both the
        // day file and Realm is counted once.
        assertEquals(1, BleDataCodec.decodePoints(service.getCharacteristic(BleProtocol.TIME_CHAR_UUID).value).size)
        assertEquals(1, JSONObject(String(service.getCharacteristic(BleProtocol.BATCH_CHAR_UUID).value)).getInt("totalPoints"))
        // Answering history does not drop the live connection.
        assertEquals(ble.stateFlow.value, BleServerState.CONNECTED)
    }

    @Test
    fun clientScansConnectsReceivesRemembersAndDisconnects() {
        prefs.bleEnabled = true
        prefs.bleRole = "client"
        // Starts from an empty paired list, so remembering the server is observed from nothing.
        prefs.pairedBleDevices = ArrayList()
        val screen = lab("ble_share").get()
        drain()
        screen.click(app.getString(R.string.ble_scan_start))
        val client = LocationManager2.getInstance(app).bleManager
        assertEquals(BleState.SCANNING, client.state.value)

        // The radio sees the sharing phone, which advertises its device id as its name.
        val serverId = "0f8fad5b-d9cb-469f-a165-70867728950e"
        val peer = adapter.getRemoteDevice("11:22:33:44:55:66")
        // One advertising structure: a length byte that counts the type byte plus the data (36 + 1
        // = 37), type 0x09 (the BLE complete local name), then the id's bytes.
        val record = ScanRecord.parseFromBytes(byteArrayOf((serverId.length + 1).toByte(), 0x09) + serverId.toByteArray())
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        // Delivered to every callback the scanner registered, with RSSI -50 and timestamp 0.
        scanner.scanCallbacks.forEach { it.onScanResult(ScanSettingsAllMatches, ScanResult(peer, record, -50, 0L)) }
        waitFor("device listed") { serverId in screen.texts() }
        // Clicking the listed id starts the connection, so the state has to move from SCANNING to
        // CONNECTING.
        screen.click(serverId)
        assertEquals(BleState.CONNECTING, client.state.value)

        // The link comes up and the services are found: the device is remembered, points arrive.
        val gatt = shadowOf(peer).bluetoothGatts.last()
        val link = shadowOf(gatt).gattCallback
        // Connection and then service discovery are delivered in this order, as a radio would
        // report them, and STREAMING is expected only after both.
        link.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, android.bluetooth.BluetoothProfile.STATE_CONNECTED)
        link.onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS)
        assertEquals(BleState.STREAMING, client.state.value)
        // The peer is remembered by the advertised id, not by its Bluetooth address.
        assertEquals(listOf(serverId), prefs.pairedBleDevices.map { it.deviceId })
        assertEquals(BleProtocol.deviceIdToHash(serverId), prefs.pairedBleDevices.single().deviceIdHash)

        val packet = BleDataCodec.encodePoints(listOf(BleDataCodec.encodePoint(fix(31.2304, 121.4737), seq16 = 1)))
        // A notification on the command characteristic, carrying one encoded point.
        link.onCharacteristicChanged(gatt, BluetoothGattCharacteristic(BleProtocol.COMMAND_CHAR_UUID, 16, 2), packet)
        // Points arriving over BLE reach the location manager with provider "ble".
        waitFor("point handed to the app") { LocationManager2.getInstance(app).lastLocation?.provider == "ble" }
        assertEquals(31.2304, LocationManager2.getInstance(app).lastLocation!!.latitude, 1e-5)
        assertEquals(1, client.latestData.value!!.points.size)

        screen.toggle(app.getString(R.string.ble_sync_toggle_title)) // sharing off disconnects
        assertFalse(prefs.bleEnabled)
        assertEquals(BleState.IDLE, client.state.value)
        assertTrue(shadowOf(gatt).isClosed)
    }

    @Test
    fun forgettingThePairedDeviceDisconnectsIt() {
        prefs.bleEnabled = true
        prefs.bleRole = "client"
        // Preloads one paired device, so the screen shows its card at once.
        prefs.pairedBleDevices = arrayListOf(BlePairedDevice("Phone B", "11:22:33:44:55:66", 0L, "server", "", 0))
        val screen = lab("ble_share").get()
        drain()
        assertTrue("Phone B" in screen.texts())
        val client = LocationManager2.getInstance(app).bleManager
        val peer = adapter.getRemoteDevice("11:22:33:44:55:66")
        // Connects directly, without a scan, so only the removal path is under test.
        client.connect(peer, false)
        val gatt = shadowOf(peer).bluetoothGatts.last()
        // Only the connection state is reported: a link that is up but has not finished discovery
        // is enough for removal to have something to close.
        shadowOf(gatt).gattCallback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, android.bluetooth.BluetoothProfile.STATE_CONNECTED)

        screen.click(app.getString(R.string.ble_action_remove))
        // The removal reaches the prefs, the card list and the client state, and each is checked.
        assertTrue(prefs.pairedBleDevices.isEmpty())
        waitFor("card gone") { app.getString(R.string.ble_action_remove) !in screen.texts() }
        assertTrue(client.pairedDevices.value.isEmpty())
        assertEquals(BleState.IDLE, client.state.value)
        assertTrue(shadowOf(gatt).isClosed)
    }

    @Test
    fun roleAndSyncModeAreSavedAndReadByTheResumeRecovery() {
        prefs.bleEnabled = true
        prefs.bleRole = "client"
        val screen = lab("ble_share").get()
        drain()
        // Choosing the full-history option saves the sync mode as "full_history".
        screen.click("连接后先同步共享端的历史轨迹")
        assertEquals("full_history", prefs.bleSyncMode)
        // Switching the role to server also starts the server from the screen, which the wait
        // below relies on.
        screen.click(app.getString(R.string.ble_role_server))
        assertEquals("server", prefs.bleRole)

        // Coming back to the foreground, the app's recovery reads the same role and restarts the server.
        val ble = LocationManager2.getInstance(app).bleService
        val gatt = BleTrackServer::class.java.getDeclaredField("gattServer").apply { isAccessible = true }
        waitFor("server started by the screen") { gatt.get(ble) != null }
        // The server is stopped first and its stop awaited, so the restart after the lifecycle
        // event can be told apart from the screen's own start.
        ble.stop()
        waitFor("server stopped") { gatt.get(ble) == null }
        // (the process lifecycle owner is process-wide and keeps the first test's looper, so its event is sent here)
        AppLifecycleObserver(app as MyApplication).onStateChanged(ProcessLifecycleOwner.get(), Lifecycle.Event.ON_START)
        // The restart is observed through the same private field the screen's start was.
        waitFor("server restarted") { gatt.get(ble) != null }
    }

    @Test
    fun floatingMonitorNeedsOverlayPermissionThenShowsChosenValues() {
        // Starts with the monitor off, and with the altitude row shown so that hiding it can be
        // checked later.
        prefs.enableFloatingMonitor = false
        prefs.floatingMonitorShowAltitude = true
        // With overlays denied, switching on only opens the overlay permission page and leaves the
        // pref false.
        ShadowSettings.setCanDrawOverlays(false)
        val controller = lab("floating_monitor")
        val screen = controller.get()
        drain()
        screen.toggle(app.getString(R.string.floating_settings_enable_title))
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).nextStartedActivity.action)
        assertFalse(prefs.enableFloatingMonitor)

        ShadowSettings.setCanDrawOverlays(true)
        // Pausing and resuming puts the screen through onResume with the permission now granted,
        // before the second try.
        controller.pause().resume()
        settle()
        screen.toggle(app.getString(R.string.floating_settings_enable_title))
        assertTrue(prefs.enableFloatingMonitor)
        // started() empties the queue, so the refresh intent read further down is the only one
        // left to find.
        val starts = started()
        assertTrue("$starts", starts.any { it.component?.className == FloatingMonitorService::class.java.name })

        // Built without an intent and only created, which is enough for the window and its
        // notification to appear.
        val monitor = Robolectric.buildService(FloatingMonitorService::class.java).create()
        settle()
        assertNotNull(shadowOf(monitor.get()).lastForegroundNotification)
        val window = monitor.get().composeView!!
        // With no points yet, altitude shows a placeholder.
        assertTrue(window.texts().toString(), window.texts().containsAll(listOf("点数 0", "里程 0 m", "海拔 --")))

        screen.toggle(app.getString(R.string.floating_settings_show_altitude))
        assertFalse(prefs.floatingMonitorShowAltitude)
        // Hiding altitude sends exactly one new start intent to the running service, with the
        // action REFRESH_CONFIG.
        val refresh = started().single { it.component?.className == FloatingMonitorService::class.java.name }
        assertEquals("REFRESH_CONFIG", refresh.action)
        // The refresh is replayed into the same service instance with start id 2, so its existing
        // window is updated, not a new one built.
        monitor.withIntent(refresh).startCommand(0, 2)
        settle()
        // The exact list shows that the altitude row is removed, not just blanked.
        assertEquals(listOf("点数 0", "里程 0 m"), window.texts())
    }

    @Test
    fun floatingMonitorShowsTheBarometerAltitudeCorrectedForTheTemperature() {
        prefs.floatingMonitorShowAltitude = true
        ShadowSettings.setCanDrawOverlays(true)
        val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
        // A pressure sensor is added, so the monitor has a barometer to listen to.
        val barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE)
        sensors.addSensor(barometer)
        // The weather has reported 30 °C (set in place: no network here), so the altitude formula uses it.
        val weather = SeaLevelPressureManager::class.java.getDeclaredField("_temperature").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        (weather.get(SeaLevelPressureManager.getInstance(app)) as MutableStateFlow<Float?>).value = 30f
        val window = Robolectric.buildService(FloatingMonitorService::class.java).create().startCommand(0, 1).get().composeView!!
        settle()

        // One reading of 900 hPa goes to every registered listener.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(barometer).setValues(floatArrayOf(900f)).build())
        // As a check on the figures below, ((1013.25 / 900)^(1 / 5.257) − 1) × (30 + 273.15) /
        // 0.0065 ≈ 0.02281 × 46638 ≈ 1064.
        settle()
        // 900 hPa under the standard 1013.25 hPa at sea level: 1064 m at 30 °C (989 m by the standard atmosphere)
        assertTrue(window.texts().toString(), "海拔 1064 m" in window.texts())
    }

    @Test
    fun monitorsCountTodaysStoredAndRecordedPointsOnceEach() {
        // The app in the background: two points of this morning synced to Realm, three fixes since in the day file only.
        SyncState.isRunning = false
        // 09:00 today in the system zone, as epoch seconds, so the two stored points fall at 09:00
        // and 09:01.
        val nine = java.time.LocalDate.now().atTime(9, 0).atZone(java.time.ZoneId.systemDefault()).toEpochSecond()
        // runBlocking returns only after every point is saved and recorded, so both monitors start
        // with all five in place.
        runBlocking {
            RealmModelManager.getInstance(app).saveStepDataList((0..1).map { i ->
                StepDataRealmModel().apply { dataTime = nine + i * 60; latitude = 39.90 + i * 0.001; longitude = 116.40 }
            })
            (1..3).forEach { i ->
                LocationDataRecorder.getInstance(app).recordLocation(fix(39.91 + i * 0.001, 116.40).apply { time -= (4 - i) * 60_000L })
            }
        }
        // Switched on, each monitor is started as the lab's switch starts it.
        prefs.enableFloatingMonitor = true
        // Both monitors are switched on in the prefs, and the status bar is also told to show its
        // point count.
        prefs.enableStatusBarMonitor = true
        prefs.statusBarMonitorShowPointCount = true
        ShadowSettings.setCanDrawOverlays(true)
        // Both services get a start command, as the lab's switches would send.
        val floating = Robolectric.buildService(FloatingMonitorService::class.java).create().startCommand(0, 1).get().composeView!!
        val statusBar = Robolectric.buildService(StatusBarMonitorService::class.java).create().startCommand(0, 1).get().composeView!!
        // 2 stored + 3 recorded = 5. The recorded fixes are 1 to 3 minutes old, with latitudes
        // distinct from the stored ones, and each window has to count every point once.
        waitFor("five points") { "点数 5" in floating.texts() && "点 5" in statusBar.texts() }
    }

    @Test
    fun statusBarMonitorSettingsDriveItsWindow() {
        prefs.enableStatusBarMonitor = false
        // The offset and the text color start at 0, so each later change is a move away from a
        // known value.
        prefs.statusBarMonitorOffsetX = 0
        prefs.statusBarMonitorTextColor = 0
        ShadowSettings.setCanDrawOverlays(true)
        val screen = lab("status_bar_monitor").get()
        drain()
        screen.toggle("启用状态栏监测")
        assertTrue(prefs.enableStatusBarMonitor)
        assertTrue(started().any { it.component?.className == StatusBarMonitorService::class.java.name })
        val monitor = Robolectric.buildService(StatusBarMonitorService::class.java).create()
        settle()
        val service = monitor.get()
        // Color 0 shows as black text.
        assertEquals(androidx.compose.ui.graphics.Color.Black, service.composeView!!.style("点").color)

        screen.click(app.getString(R.string.statusbar_setting_text_color_light))
        // The slider is found by its label as formatted for offset 0, then moved to 300.
        screen.slide(app.getString(R.string.statusbar_settings_offset_x_fmt, 0), 300f)
        assertEquals(1, prefs.statusBarMonitorTextColor)
        assertEquals(300, prefs.statusBarMonitorOffsetX)
        // Every settings change starts the service with REFRESH_CONFIG, and all of them are
        // replayed in order into the one running instance.
        val refreshes = started().filter { it.component?.className == StatusBarMonitorService::class.java.name }
        assertTrue(refreshes.isNotEmpty() && refreshes.all { it.action == "REFRESH_CONFIG" })
        refreshes.forEach { monitor.withIntent(it).startCommand(0, 2) }
        settle()
        // The offset goes into the window's layout x position.
        assertEquals(300, service.layoutParams.x)
        val style = service.composeView!!.style("点")
        assertEquals(androidx.compose.ui.graphics.Color.White, style.color)
        // Font size and weight must match whatever the prefs hold, whether or not the test set
        // them.
        assertEquals(prefs.statusBarMonitorFontSize.toFloat(), style.fontSize.value)
        assertEquals(prefs.statusBarMonitorFontWeight, style.fontWeight!!.weight)
    }

    /** The text style the window's Compose text that starts with [prefix] is laid out with. */
    private fun View.style(prefix: String): TextStyle {
        // Takes the first node whose text starts with the prefix, so "点" matches the point-count
        // text.
        val node = nodes().first { n -> n.texts().any { it.startsWith(prefix) } }
        val results = ArrayList<TextLayoutResult>()
        // The semantics action fills the list with the node's text layout results.
        node.config[SemanticsActions.GetTextLayoutResult].action!!(results)
        // The layout input's style is the one the text was actually drawn with, not just what was
        // requested.
        return results.first().layoutInput.style
    }

    private companion object {
        /**
         * Passed as the callback type when scan results are delivered to the scanner's callbacks.
         */
        const val ScanSettingsAllMatches = android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES
    }
}
