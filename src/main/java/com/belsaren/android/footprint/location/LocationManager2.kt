/*
 * A process-wide singleton that runs location tracking. startLocationUpdates picks a source with
 * chooseProvider, stops the old one only if the source changed, and starts the new one. Every fix,
 * whether from Tencent, system, Fused or BLE, enters handleLocationUpdate, which stamps a
 * timestamp, filters drift, publishes the fix, records it on the IO scope, and forwards it as the
 * BLE server. In running mode the interval drops to one second, and each accepted fix rearms a
 * five-minute watchdog. When the watchdog fires, autoExit emits on the shared flow. start and stop
 * are synchronized on this instance.
 */
package com.belsaren.android.footprint.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.os.Handler
import android.os.Looper
import app.browser.GmsAvailability
import com.belsaren.android.footprint.Manager.LocalLogManager
import com.belsaren.android.footprint.Manager.SensorDataManager
import com.belsaren.android.footprint.ble.BleDataReceiver
import com.belsaren.android.footprint.ble.BleTrackClient
import com.belsaren.android.footprint.ble.BleTrackServer
import com.belsaren.android.footprint.prefs.AppPrefs
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 定位总控：选择定位来源（腾讯定位 SDK / 系统 LocationManager / Google Fused），把每个定位交给
 * LocationDataRecorder 记录，并维护运动模式、夜间模式、蓝牙共享与保活定位的状态。
 * 进程内唯一实例，LocationService 与各界面共用 getInstance(context)。
 */
@SuppressLint("StaticFieldLeak")
class LocationManager2 private constructor(@JvmField val context: Context) {

    private val logger by lazy { LocalLogManager.getInstance(context) }
    /**
     * SupervisorJob keeps one failed recording from cancelling the scope, so later launches still
     * run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * The watchdog is posted on this main-thread handler.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    // 定位来源
    private val tencentLocator by lazy { FootprintTencentLocationManager.getInstance(context) }
    val systemLocator: SystemLocationManager by lazy { SystemLocationManager.getInstance(context) }
    private val recorder by lazy { LocationDataRecorder.getInstance(context) }
    private val offsetFilter by lazy { GpsOffsetFilter(context) }

    // 蓝牙共享：服务端、客户端与客户端收到的点
    val bleService: BleTrackServer by lazy { BleTrackServer(context) }
    val bleManager: BleTrackClient by lazy { BleTrackClient(context) }
    /**
     * Fixes the BLE receiver gets re-enter through handleLocationUpdate labelled 蓝牙. That label is
     * then left out of BLE forwarding, so received points are not sent back out.
     */
    val bleCollector: Lazy<BleDataReceiver> = lazy {
        BleDataReceiver(context, bleManager) { location -> handleLocationUpdate(location, "蓝牙") }
    }

    private val _isTracking = MutableStateFlow(false)
    val isTracking: StateFlow<Boolean> = _isTracking.asStateFlow()

    private val _currentLocation = MutableStateFlow<Location?>(null)
    val currentLocation: StateFlow<Location?> = _currentLocation.asStateFlow()

    /** 运动模式下 5 分钟没有定位更新时发出，界面据此自动退出运动模式 */
    private val _autoExit = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    /**
     * This is the public view of _autoExit. tryEmit never suspends, one buffered slot covers a
     * busy collector, and with no collector the signal is dropped.
     */
    val isClientMode: SharedFlow<Unit> = _autoExit.asSharedFlow()

    /** 最近一次被接受的定位 */
    @Volatile
    var lastLocation: Location? = null
        private set

    /** 运动模式是否开启 */
    @Volatile
    var isRunning: Boolean = false
        private set

    /** 最近一次 GPS / 网络定位的时间（秒），供看门狗判断 */
    @JvmField
    var lastGpsTime: Long = 0L
    @JvmField
    var lastNetTime: Long = 0L

    /** 保活定位是否在运行，以及它当前的间隔（毫秒），由 LocationService 维护 */
    @Volatile
    var fusedActive: Boolean = false
    @Volatile
    var lastBleTime: Long = 0L

    /** 当前使用的定位来源：0 腾讯，1 系统，2 Fused；-1 未启动 */
    private var provider = -1
    /**
     * The night flag is read at construction, then read again at every start and in
     * handleNightModeChange.
     */
    private var nightMode = FootprintTencentLocationManager.isNightTime()
    private var fusedCallback: LocationCallback? = null
    /**
     * A single runnable instance, so removeCallbacks can cancel any pending post before a new one.
     */
    private val watchdog = LocationTimeoutRunnable(this, 0)

    /**
     * 按设置选择定位来源：开启「使用谷歌定位服务」且 GMS 可用时用 Fused；使用国际地图时（腾讯定位
     * 只覆盖国内）用系统定位；其余用腾讯定位 SDK，它请求失败时退回系统定位。
     */
    private fun chooseProvider(): Int {
        val prefs = AppPrefs.sharedInstance
        return when {
            // The branches are checked in order. For example, Google location on but GMS missing,
            // with the domestic map and the privacy policy accepted, falls through to 0 (Tencent).
            prefs.useGoogleLocationService && GmsAvailability.isAvailable(context) -> 2
            prefs.mapUseInternationalMap || !prefs.privacyPolicyAccepted -> 1
            else -> 0
        }
    }

    /** 系统定位与 Fused 的请求间隔：运动模式 1 秒，其余按运行模式与夜间模式 */
    private fun requestInterval(): Long = when {
        // Running mode is checked before night mode, so a run at night still gets 1 s. For
        // example, runningModel 2 in daytime and not running gives 180 s.
        isRunning -> 1000L
        nightMode -> 5 * 60 * 1000L
        AppPrefs.sharedInstance.runningModel == 1 -> 1000L
        AppPrefs.sharedInstance.runningModel == 2 -> 180 * 1000L
        else -> 40 * 1000L
    }

    @Synchronized
    fun startLocationUpdates() {
        // When paused this returns before anything changes, leaving provider and _isTracking as
        // they were.
        if (WifiAutoGpsManager.getInstance(context).isGpsPaused()) {
            logger.writeLogAsync("LocationManager: 受信任 WiFi 下 GPS 已暂停，不启动定位")
            return
        }
        // This is refreshed first so that requestInterval below uses the current night state.
        nightMode = FootprintTencentLocationManager.isNightTime()
        val chosen = chooseProvider()
        // The old source is stopped only when the source changes. A same-source restart is handled
        // by that source, and startFused removes its own earlier callback.
        if (provider != chosen) stopProviders()
        provider = chosen
        when (chosen) {
            2 -> startFused()
            1 -> startSystem()
            else -> {
                tencentLocator.locationCallback = ProviderLabelCallback(this, 1)
                // Tencent gets high-power mode only while running. requestInterval is used only
                // for the system and Fused sources.
                tencentLocator.setHighPowerMode(isRunning)
                tencentLocator.startLocationUpdates()
            }
        }
        // This is set to true even when Fused has fallen back to the system source.
        _isTracking.value = true
        logger.writeLogAsync("LocationManager: 开始定位 (provider=$chosen, running=$isRunning, night=$nightMode)")
        if (isRunning) scheduleWatchdog()
    }

    private fun startSystem() {
        // A minimum distance of 0 means updates arrive by interval even when the device is not
        // moving.
        systemLocator.startLocationUpdates(ProviderLabelCallback(this, 0), requestInterval(), 0f)
    }

    @SuppressLint("MissingPermission")
    private fun startFused() {
        try {
            val client = LocationServices.getFusedLocationProviderClient(context)
            // Removing the earlier callback keeps a restart from registering two callbacks at
            // once.
            fusedCallback?.let { client.removeLocationUpdates(it) }
            val interval = requestInterval()
            val request = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, interval)
                .setMinUpdateIntervalMillis(interval / 2)
                .build()
            val callback = object : LocationCallback() {
                override fun onLocationResult(result: LocationResult) {
                    result.lastLocation?.let { handleLocationUpdate(it, "Fused") }
                }
            }
            fusedCallback = callback
            // Callbacks are delivered on the main looper, so Fused fixes reach
            // handleLocationUpdate on the main thread.
            client.requestLocationUpdates(request, callback, Looper.getMainLooper())
        } catch (e: Exception) {
            // Fused 失败时退回系统定位
            logger.writeLogAsync("LocationManager: Fused 定位启动失败，改用系统定位 - ${e.message}")
            // The provider is set to 1 so that the next stopProviders stops the system locator
            // that is actually running.
            provider = 1
            startSystem()
        }
    }

    private fun stopProviders() {
        when (provider) {
            0 -> tencentLocator.stopLocationUpdates()
            1 -> systemLocator.stopLocationUpdates()
            // Errors on removal are swallowed, and the callback is cleared either way.
            2 -> fusedCallback?.let {
                try {
                    LocationServices.getFusedLocationProviderClient(context).removeLocationUpdates(it)
                } catch (_: Exception) {
                }
                fusedCallback = null
            }
        }
    }

    @Synchronized
    fun stopLocationUpdates() {
        stopProviders()
        // Resetting to -1 makes the next start treat any chosen source as a change, where
        // stopProviders has nothing left to stop.
        provider = -1
        // A pending watchdog is cancelled, so stopping never triggers an auto-exit later.
        mainHandler.removeCallbacks(watchdog)
        _isTracking.value = false
        logger.writeLogAsync("LocationManager: 停止定位")
    }

    /** 地图屏启动时调用：停掉界面残留的高频请求，回到当前模式的后台间隔 */
    fun stopLocation() {
        // This does nothing in running mode, which keeps its 1 s requests, and nothing when
        // tracking is off.
        if (!isRunning && _isTracking.value) {
            refreshLocation()
        }
    }

    /** 以当前设置重新请求定位（间隔、夜间模式、运行模式变化后） */
    fun refreshLocation() {
        startLocationUpdates()
    }

    fun refresh() = refreshLocation()

    /** 定位来源设置变化后（如谷歌定位服务开关）重新选择来源 */
    fun refreshLocationProvider() {
        // The current source is stopped here even if the same one will be chosen again, so it
        // always restarts fresh.
        stopProviders()
        provider = -1
        startLocationUpdates()
    }

    fun requestLocationUpdates() = startLocationUpdates()

    /**
     * 夜间模式状态与当前请求不一致时重新请求；返回是否发生了切换。
     */
    fun handleNightModeChange(): Boolean {
        val night = FootprintTencentLocationManager.isNightTime()
        // With no change in night state, nothing is restarted.
        if (night == nightMode) return false
        nightMode = night
        logger.writeLogAsync("LocationManager: 夜间模式${if (night) "开始" else "结束"}，重新请求定位")
        // The flag is updated even when not tracking, so the next start uses it.
        if (_isTracking.value) startLocationUpdates()
        return true
    }

    /**
     * 距上次定位太久（超过当前间隔的 3 倍且至少 10 分钟）时重新请求；腾讯定位迟迟没有结果时改用系统定位。
     */
    fun retryGpsIfStale(reason: String) {
        if (!_isTracking.value || WifiAutoGpsManager.getInstance(context).isGpsPaused()) return
        val nowSec = System.currentTimeMillis() / 1000
        val latest = maxOf(lastGpsTime, lastNetTime)
        // The threshold is three intervals but at least 600 s. For example, 40 s gives 120 s,
        // which becomes 600 s; night mode's 300 s gives 900 s.
        val staleAfter = maxOf(requestInterval() * 3 / 1000, 600L)
        // latest stays 0 until any fix arrives, and that case always goes on to retry.
        if (latest > 0 && nowSec - latest < staleAfter) return
        logger.writeLogAsync("LocationManager: 定位已过期 ($reason)，重新请求")
        // Tencent with no fix at all is swapped for the system source until the next start chooses
        // a source again.
        if (provider == 0 && latest == 0L) {
            tencentLocator.stopLocationUpdates()
            provider = 1
            startSystem()
        } else {
            startLocationUpdates()
        }
    }

    /**
     * 每个定位的入口：过滤漂移点，记录到当日文件，更新状态并转发给蓝牙服务端。
     */
    fun handleLocationUpdate(location: Location, label: String) {
        val nowSec = System.currentTimeMillis() / 1000
        // The time is stamped before filtering, so rejected fixes still count as alive for
        // retryGpsIfStale. Any non-network fix, including Fused and BLE, counts as GPS.
        if (location.provider == android.location.LocationManager.NETWORK_PROVIDER) lastNetTime = nowSec else lastGpsTime = nowSec
        if (!offsetFilter.accept(location, label)) {
            logger.writeLogAsync("LocationManager: 过滤漂移点 [$label] (${location.latitude}, ${location.longitude})")
            return
        }
        lastLocation = location
        _currentLocation.value = location
        // Recording runs on the IO scope, so the caller's thread, often the main looper, is not
        // blocked.
        scope.launch { recorder.recordLocation(location) }
        // The barometric altitude needs the local sea-level pressure (refreshed every 30 min or 50 km).
        SensorDataManager.getInstance(context).onLocationChanged(location.latitude, location.longitude)
        val prefs = AppPrefs.sharedInstance
        if (prefs.bleEnabled && prefs.bleRole == "server" && label != "蓝牙") {
            try {
                bleService.onNewLocation(location)
            } catch (e: Exception) {
                logger.writeLogAsync("LocationManager: 蓝牙转发失败 - ${e.message}")
            }
        }
        // Each accepted fix in running mode pushes the five-minute timeout back. Filtered fixes do
        // not.
        if (isRunning) scheduleWatchdog()
    }

    /** 运动模式：1 秒间隔，看门狗 5 分钟无定位自动退出 */
    fun setRunningMode(running: Boolean) {
        // Setting the same value returns at once, with no restart and no log.
        if (isRunning == running) return
        isRunning = running
        // The recorder learns the mode before locations are requested again.
        recorder.setRunningMode(running)
        logger.writeLogAsync("LocationManager: 运动模式 ${if (running) "开启" else "关闭"}")
        // Turning running mode on always starts updates. Turning it off restarts only if tracking,
        // to return to the normal interval.
        if (running) {
            startLocationUpdates()
        } else {
            mainHandler.removeCallbacks(watchdog)
            if (_isTracking.value) startLocationUpdates()
        }
    }

    fun scheduleWatchdog() {
        mainHandler.removeCallbacks(watchdog)
        // Five minutes with no accepted fix fires the watchdog, which leads to autoExit.
        mainHandler.postDelayed(watchdog, 5 * 60 * 1000L)
    }

    /** 看门狗触发：通知界面退出运动模式 */
    fun autoExit() {
        // The result of tryEmit is ignored, so a signal that is not delivered is simply lost.
        _autoExit.tryEmit(Unit)
    }

    /** 停止保活定位（Fused 或系统网络定位） */
    fun stopKeepAlive() {
        // FusedLocationManager is touched only when GMS is available, while the system keep-alive
        // is always stopped.
        if (GmsAvailability.isAvailable(context)) {
            FusedLocationManager.getInstance(context).stopKeepAliveMode()
        }
        systemLocator.stopKeepAliveMode()
        fusedActive = false
        lastBleTime = 0L
    }

    /** 按设置的角色启用蓝牙共享 */
    fun initBle() {
        val prefs = AppPrefs.sharedInstance
        if (!prefs.bleEnabled) return
        // Roles other than server and client start nothing.
        when (prefs.bleRole) {
            "server" -> startBleServer()
            "client" -> startBleClient()
        }
    }

    fun startBleServer() {
        try {
            // The server starts with the current epoch seconds and the last accepted fix, which
            // can be null before any fix.
            bleService.start(System.currentTimeMillis() / 1000, lastLocation)
            bleService.startBleForegroundService()
        } catch (e: Exception) {
            logger.writeLogAsync("LocationManager: 蓝牙服务端启动失败 - ${e.message}")
        }
    }

    fun startBleClient() {
        try {
            bleCollector.value.start()
            // The receiver is started in any case, but the auto-connect scan runs only when a
            // paired device exists.
            if (BleTrackClient.getPairedDevices().isNotEmpty()) {
                bleManager.startScanWithAutoConnect()
            }
        } catch (e: Exception) {
            logger.writeLogAsync("LocationManager: 蓝牙客户端启动失败 - ${e.message}")
        }
    }

    fun getBleClient(): BleTrackClient = bleManager

    companion object {
        @Volatile
        private var instance: LocationManager2? = null

        @JvmStatic
        fun getInstance(context: Context): LocationManager2 =
            instance ?: synchronized(this) {
                // The application context is kept rather than the caller's, and once the instance
                // exists later context arguments are ignored.
                instance ?: LocationManager2(context.applicationContext).also { instance = it }
            }
    }
}
