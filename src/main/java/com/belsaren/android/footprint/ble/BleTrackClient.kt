/*
 * Manages a single BLE link to a track device and turns its notifications into batches of points.
 * Scanning fills discoveredDevices, and connect opens a GATT client. The callbacks then run in a
 * chain: connected, MTU request, service discovery, notification subscription, and finally each
 * notification is parsed by BleDataParser and emitted on points. Progress is published through
 * state as IDLE, SCANNING, CONNECTING, CONNECTED or STREAMING, and text for the user goes out on
 * userMessages. Paired devices are stored in AppPrefs and mirrored in _pairedDevices; a device
 * whose advertised name hashes to a stored deviceIdHash is shown as paired. Flags and retry
 * counters are shared between public calls, GATT callbacks and IO-dispatcher timers, and connect
 * and disconnect reset them before each new attempt.
 */
package com.belsaren.android.footprint.ble

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.belsaren.android.footprint.Manager.LocalLogManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import com.belsaren.android.footprint.prefs.AppPrefs
import java.util.ArrayList

/**
 * BLE 轨迹设备连接管理器
 * 负责 BLE 扫描、连接、GATT 通信和数据解析
 */
class BleTrackClient(private val context: Context) {

    /**
     * getPairedDevices returns the stored list as it is, without the hash correction that
     * loadPairedDevices applies.
     */
    companion object {
        const val INITIAL_COUNT = 0

        /** 已配对（记住）的设备 */
        fun getPairedDevices(): List<BlePairedDevice> = AppPrefs.sharedInstance.pairedBleDevices
    }

    private val bluetoothAdapter: BluetoothAdapter =
        (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    /**
     * This getter reads the scanner again on every access because the adapter gives null while
     * Bluetooth is off, which is how startScan detects that it must defer.
     */
    private val bleScanner: BluetoothLeScanner? get() = bluetoothAdapter.bluetoothLeScanner
    private val protocol = BleDataParser()
    /**
     * SupervisorJob keeps a failure in one timer or retry coroutine from cancelling the others,
     * and Dispatchers.IO runs all of them off the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val _state = MutableStateFlow(BleState.IDLE)
    val state: StateFlow<BleState> = _state.asStateFlow()

    private val _discoveredDevices = MutableStateFlow<List<DiscoveredDevice>>(emptyList())
    val discoveredDevices: StateFlow<List<DiscoveredDevice>> = _discoveredDevices.asStateFlow()

    /**
     * tryEmit from callbacks never suspends; once 64 events are buffered for a slow collector,
     * further tryEmit calls return false and those events are dropped.
     */
    private val _logEvents = MutableSharedFlow<BleLogEvent>(extraBufferCapacity = 64)
    val logEvents: SharedFlow<BleLogEvent> = _logEvents.asSharedFlow()

    // 收到的轨迹点（每次通知一批），BleDataReceiver 把它们交给定位记录
    private val _points = MutableSharedFlow<List<BleDecodedPoint>>(extraBufferCapacity = 64)
    /**
     * Each emission is the complete point list parsed from one notification, not a single point.
     */
    val points: SharedFlow<List<BleDecodedPoint>> = _points.asSharedFlow()

    /** 最近收到的点的时间（秒），回到前台时据此补取历史 */
    @Volatile
    var timestamp: Long = 0L
        /**
         * Only onCharacteristicChanged writes this, setting it to the largest timestamp in the
         * latest batch. It can therefore move backwards when an older history batch arrives after
         * a newer live one.
         */
        private set

    /**
     * Holds the last parsed notification and is reset to null on disconnect or link loss.
     */
    private val _latestData = MutableStateFlow<BleData?>(null)
    val latestData: StateFlow<BleData?> = _latestData.asStateFlow()

    /** 已配对设备 */
    private val _pairedDevices = MutableStateFlow<List<BlePairedDevice>>(emptyList())
    /**
     * updateDevices writes AppPrefs and this flow together, so they hold the same list after each
     * update.
     */
    val pairedDevices: StateFlow<List<BlePairedDevice>> = _pairedDevices.asStateFlow()

    /** 需要提示给用户的消息 */
    private val _userMessages = MutableSharedFlow<String>(extraBufferCapacity = 64)
    val userMessages: SharedFlow<String> = _userMessages.asSharedFlow()

    /** GATT 最大重试次数 */
    private val maxGattRetries = 3
    /** 服务发现最大重试次数 */
    private val maxDiscoveryRetries = 10
    /** 连接超时 (ms) */
    @Volatile private var connectTimeoutMs = 15000L

    /**
     * The current client. Callbacks compare identity before clearing it, so a late callback from
     * an already closed client cannot null out a newer one.
     */
    private var gatt: BluetoothGatt? = null
    /**
     * Set when a link comes up and cleared only by a manual disconnect, so it survives automatic
     * drops.
     */
    var lastDevice: BluetoothDevice? = null
        private set
    /**
     * Records the flag passed to the last accepted connect call; connectGatt itself is always
     * called with autoConnect false.
     */
    var autoConnect = false
    private var scanJob: Job? = null
    private var connectJob: Job? = null
    /** 自动重连任务 */
    private var reconnectJob: Job? = null
    private var reconnecting = false
    /** 服务发现是否已启动（防止重复调用 discoverServices） */
    private var discoveryStarted = false
    /** 手动断开标记（true 时 autoReconnect 不触发） */
    @Volatile private var manualDisconnect = false
    /** GATT 重试次数 */
    internal var gattRetryCount = 0
    /** 服务发现确认标记 */
    private var servicesDiscovered = false
    /** 扫描是否正在进行中 */
    private var scanning = false
    /** 扫描到已配对设备时自动连接 */
    private var autoConnectOnScan = false
    /** 蓝牙不可用时的等待扫描请求 */
    private var scanPending = false
    /** 配对尝试次数 */
    internal var pairingAttempt = 0
    /** 服务发现重试次数 */
    private var discoveryRetryCount = 0
    /** 服务发现超时 Job（用于取消旧定时器，避免累积） */
    private var discoveryTimeoutJob: Job? = null
    /** 每次新连接时清零的连接计数 */
    private var connectAttemptCount = 0
    /** MTU 协商是否已完成 */
    @Volatile private var mtuNegotiated = false
    /** 最近一次收到数据的时间 */
    private var lastActivityTime = 0L
    private var lastScanTime = 0L
    private var lastReconnectTime = 0L
    private var reconnectAttempt = 0

    init {
        val observer = object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                // startScan sets scanPending when no scanner was available, so returning to the
                // foreground retries that deferred scan.
                if (scanPending) startScan()
            }
        }
        // 生命周期观察者必须在主线程注册
        Handler(Looper.getMainLooper()).post { ProcessLifecycleOwner.get().lifecycle.addObserver(observer) }
        // Loading here also writes corrected hashes back to AppPrefs at startup if any stored
        // entry was out of date.
        _pairedDevices.value = loadPairedDevices()
    }

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            val device = result.device
            // A result without a scan record or name gives an empty name, which never leads to an
            // auto-connect.
            val deviceName = result.scanRecord?.deviceName ?: ""
            log("扫描: ${device.address} | $deviceName | ${result.rssi}dBm")

            // 更新发现的设备列表
            val currentList = _discoveredDevices.value.toMutableList()
            // Entries are keyed by address, so repeated advertisements replace one entry with the
            // newest RSSI instead of adding duplicates.
            val existingIndex = currentList.indexOfFirst { it.device.address == device.address }
            // The advertised name is the server's device id; its hash marks paired devices.
            val nameHash = try { BleProtocol.deviceIdToHash(deviceName) } catch (e: IllegalArgumentException) { null }
            val discovered = DiscoveredDevice(
                device = device,
                name = deviceName,
                rssi = result.rssi,
                isPaired = nameHash != null && _pairedDevices.value.any { it.deviceIdHash == nameHash },
                deviceIdHash = nameHash
            )
            if (existingIndex >= 0) {
                currentList[existingIndex] = discovered
            } else {
                currentList += discovered
            }
            // Assigning a new list publishes the change; StateFlow skips the emission when the new
            // list equals the old one.
            _discoveredDevices.value = currentList

            // Auto-connect needs an active auto-connect scan, no manual disconnect, and a stored
            // device that has a non-empty deviceId with the same hash.
            if (autoConnectOnScan && !manualDisconnect && deviceName.isNotEmpty()) {
                val hash = nameHash
                if (hash != null && _pairedDevices.value.any { it.deviceId.isNotEmpty() && it.deviceIdHash == hash }) {
                    log("✓ HASH 匹配: ${device.address}")
                    // connect stops the scan and moves to CONNECTING, so later matching results
                    // are rejected by its state guard.
                    connect(device, true)
                }
            }
        }

        // Dropping to IDLE also makes the pending 10 s scan timer do nothing, because it checks
        // for SCANNING.
        override fun onScanFailed(errorCode: Int) {
            log("扫描失败: $errorCode")
            scanning = false
            _state.value = BleState.IDLE
        }
    }

    private val gattCallback = object : BluetoothGattCallback() {
        // Any non-success status takes the failure path, including the loss of an established
        // link, not only a failed first attempt.
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            log("连接状态变化: status=$status, newState=$newState")

            if (status != BluetoothGatt.GATT_SUCCESS) {
                gatt.close()
                if (this@BleTrackClient.gatt === gatt) this@BleTrackClient.gatt = null

                if (!manualDisconnect && gattRetryCount < maxGattRetries) {
                    // Retries reuse the same callback after 1 s. With maxGattRetries 3, failures
                    // raise the count 0→1→2→3, and a fourth failure shows the message instead.
                    gattRetryCount++
                    log("GATT 重试 ($gattRetryCount/$maxGattRetries)...")
                    val device = gatt.device
                    val callback = this
                    scope.launch {
                        delay(1000)
                        try {
                            this@BleTrackClient.gatt =
                                device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE)
                        } catch (e: SecurityException) {
                            log("connect SecurityException: ${e.message}")
                            _state.value = BleState.IDLE
                        }
                    }
                } else {
                    // This is reached when the disconnect was manual or all retries are spent.
                    _userMessages.tryEmit("连接失败，请重新扫描")
                    _state.value = BleState.IDLE
                }
                return
            }

            when (newState) {
                BluetoothProfile.STATE_CONNECTED -> {
                    lastDevice = gatt.device
                    // connectingName was captured by connect from the discovered list. When it is
                    // empty, rememberDevice stores the entry under the address.
                    rememberDevice(gatt.device, connectingName)
                    gattRetryCount = 0
                    servicesDiscovered = false
                    // The flags are reset so that this connection's MTU and discovery steps start
                    // from scratch.
                    mtuNegotiated = false
                    // Leaving CONNECTING also makes connect's timeout coroutine do nothing when it
                    // fires.
                    _state.value = BleState.CONNECTED
                    log("请求 MTU 512...")
                    // Discovery normally continues in onMtuChanged; if the request could not be
                    // queued, discovery starts immediately.
                    if (!gatt.requestMtu(512)) {
                        log("请求 MTU 失败，直接发现服务")
                        discoverServicesWithTimeout(gatt)
                    }
                }
                // Discovery flags are cleared so the next connection can call discoverServices
                // again; nothing here starts a reconnect.
                BluetoothProfile.STATE_DISCONNECTED -> {
                    log("连接断开")
                    _latestData.value = null
                    servicesDiscovered = false
                    discoveryStarted = false
                    mtuNegotiated = false
                    gatt.close()
                    if (this@BleTrackClient.gatt === gatt) this@BleTrackClient.gatt = null
                    _state.value = BleState.IDLE
                }
            }
        }

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            log("MTU 协商: mtu=$mtu, status=$status")
            // Discovery starts whatever the status is, so a rejected MTU still proceeds to service
            // discovery.
            mtuNegotiated = true
            discoverServicesWithTimeout(gatt)
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                // discoveryStarted is cleared so the retry is not skipped by the duplicate guard.
                // This counter is shared with the 2 s timer, so the two paths together stop at 10
                // retries.
                discoveryStarted = false
                if (discoveryRetryCount < maxDiscoveryRetries) {
                    discoveryRetryCount++
                    log("服务发现失败 status=$status，重试 $discoveryRetryCount/$maxDiscoveryRetries")
                    discoverServicesWithTimeout(gatt)
                } else {
                    log("服务发现失败 status=$status，已达最大重试次数 $maxDiscoveryRetries")
                    discoveryTimeoutJob?.cancel()
                    discoveryTimeoutJob = null
                }
                return
            }

            log("服务发现完成")
            servicesDiscovered = true
            discoveryRetryCount = 0
            discoveryTimeoutJob?.cancel()
            discoveryTimeoutJob = null
            // STREAMING is published as soon as discovery succeeds, before the subscription below
            // is written.
            _state.value = BleState.STREAMING
            _logEvents.tryEmit(BleLogEvent.STREAMING)

            // Notifications are enabled on the command characteristic, the same one writeCommand
            // writes to. This needs both the local flag and the CCCD descriptor write.
            gatt.getService(BleProtocol.SERVICE_UUID)?.let { service ->
                service.getCharacteristic(BleProtocol.COMMAND_CHAR_UUID)?.let { txChar ->
                    gatt.setCharacteristicNotification(txChar, true)
                    txChar.getDescriptor(BleProtocol.CLIENT_CONFIG_DESCRIPTOR_UUID)?.let {
                        gatt.writeDescriptor(it, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                    }
                    log("已订阅 NUS TX 通知")
                    // Sync mode "full_history": once subscribed, ask the server for today's history.
                    if (AppPrefs.sharedInstance.bleSyncMode == "full_history") {
                        scope.launch {
                            delay(500)
                            // After a 500 ms delay, history is requested from time 0 up to the
                            // current Unix second.
                            requestHistory(0L, System.currentTimeMillis() / 1000)
                        }
                    }
                }
            }
        }

        // Payloads from any of the three characteristics go through the same parser. A null result
        // from parseTrackData is ignored and changes no state.
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
            // Live points arrive on the command characteristic, history batches on the time one.
            if (characteristic.uuid == BleProtocol.COMMAND_CHAR_UUID || characteristic.uuid == BleProtocol.POINTS_CHAR_UUID || characteristic.uuid == BleProtocol.TIME_CHAR_UUID) {
                val data = protocol.parseTrackData(value)
                if (data != null) {
                    // On a successful parse, the activity time, the latest data and timestamp are
                    // updated before the batch is emitted.
                    lastActivityTime = System.currentTimeMillis()
                    _latestData.value = data
                    timestamp = data.points.maxOf { it.timestamp }
                    _points.tryEmit(data.points)
                }
            }
        }
    }

    /** 读取已配对设备，并修正与 deviceId 不一致的 hash */
    private fun loadPairedDevices(): ArrayList<BlePairedDevice> {
        // The hash is recomputed for every entry that has a deviceId. Entries without one are kept
        // as they are, and prefs are rewritten only when at least one hash differed.
        val prefs = AppPrefs.sharedInstance
        val raw = prefs.pairedBleDevices
        var needMigrate = false
        val result = raw.map { device ->
            if (device.deviceId.isNotEmpty()) {
                val correctHash = BleProtocol.deviceIdToHash(device.deviceId)
                if (device.deviceIdHash != correctHash) {
                    needMigrate = true
                    device.copy(deviceIdHash = correctHash)
                } else device
            } else device
        }
        if (needMigrate) {
            prefs.pairedBleDevices = result.toCollection(ArrayList())
        }
        return result.toCollection(ArrayList())
    }

    /** 连接时设备的广播名（服务端的 deviceId） */
    private var connectingName = ""

    /** 记住连上的设备：同一地址只留最新一条，广播名是 deviceId 时一并记下它与 hash */
    private fun rememberDevice(device: BluetoothDevice, name: String) {
        // If the name is accepted as a device id, the entry keeps it as deviceId with its hash;
        // otherwise deviceId is empty, the hash is 0 and the display name falls back to the
        // address.
        val hash = try { BleProtocol.deviceIdToHash(name) } catch (e: IllegalArgumentException) { null }
        val entry = BlePairedDevice(name.ifEmpty { device.address }, device.address, System.currentTimeMillis(),
            "server", if (hash != null) name else "", hash ?: 0)
        // Any older entry with the same address is removed and the new one is appended, so the
        // newest entry for a device is at the end of the list.
        updateDevices(ArrayList(_pairedDevices.value.filter { it.address != device.address } + entry))
    }

    fun updateDevices(devices: ArrayList<BlePairedDevice>) {
        // A copy goes to prefs and a read-only copy to the flow, so later changes to the caller's
        // list reach neither.
        AppPrefs.sharedInstance.pairedBleDevices = devices.toCollection(ArrayList())
        _pairedDevices.value = devices.toList()
    }

    /**
     * The discoveryStarted guard stops the MTU path and the retry paths from starting two
     * discoveries at once. Each call replaces the previous 2 s timer instead of adding another.
     */
    private fun discoverServicesWithTimeout(gatt: BluetoothGatt) {
        if (discoveryStarted) {
            log("Service discovery already started, skipping duplicate call")
            return
        }
        discoveryStarted = true
        log("Starting service discovery (retry=$discoveryRetryCount)")
        // 取消旧的超时定时器，避免累积
        discoveryTimeoutJob?.cancel()
        // If no success arrives within 2 s, discovery is retried on the current gatt field rather
        // than the parameter. For example, with count 0 a silent device moves the count to 1 and
        // starts a new call; at 10 retries the timer stops retrying.
        discoveryTimeoutJob = scope.launch {
            delay(2000)
            if (!servicesDiscovered) {
                discoveryStarted = false
                val currentGatt = this@BleTrackClient.gatt
                if (currentGatt != null && discoveryRetryCount < maxDiscoveryRetries) {
                    discoveryRetryCount++
                    log("触发服务发现重试...")
                    discoverServicesWithTimeout(currentGatt)
                }
            }
        }
        // The boolean result only records whether the request was queued; the outcome arrives in
        // onServicesDiscovered.
        log("discoverServices() returned ${gatt.discoverServices()}")
    }

    fun log(msg: String) {
        // Lines are written asynchronously through LocalLogManager with a class prefix, so logging
        // does not block the calling thread.
        LocalLogManager.getInstance(context).writeLogAsync("BleTrackClient: $msg")
    }

    // ==================== 公开方法 ====================

    fun startScan() {
        // A second call during an active scan is ignored, so it neither restarts the timer nor
        // clears the list.
        if (_state.value == BleState.SCANNING) return
        if (bleScanner == null) {
            log("BLE scanner not available, pending")
            // The request is remembered and replayed by the lifecycle observer when the app next
            // comes to the foreground.
            scanPending = true
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                log("Missing BLUETOOTH_SCAN permission, skipping scan")
                _state.value = BleState.IDLE
                return
            }
        }
        // Starting a scan clears the manual-disconnect flag, so auto-connect matches can act
        // again.
        manualDisconnect = false
        scanPending = false
        scanning = true
        _state.value = BleState.SCANNING
        _discoveredDevices.value = emptyList()
        val settings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
        try {
            // A null filter reports every advertising device, and low-latency mode trades battery
            // use for faster results.
            bleScanner?.startScan(null, settings, scanCallback)
        } catch (e: SecurityException) {
            log("Scan permission denied: ${e.message}")
            _state.value = BleState.IDLE
        }
        scanJob?.cancel()
        // Any earlier timer is cancelled first. After 10 s the scan stops only if the state is
        // still SCANNING.
        scanJob = scope.launch {
            delay(10_000)
            if (_state.value == BleState.SCANNING) {
                log("扫描超时")
                stopScan()
            }
        }
    }

    fun startScanWithAutoConnect() {
        // The list is reloaded from prefs, which also corrects stored hashes, instead of reading
        // the flow.
        val devices = loadPairedDevices()
        if (devices.any { it.deviceId.isNotEmpty() }) {
            manualDisconnect = false
            autoConnectOnScan = true
            startScan()
            return
        }
        log("startScanWithAutoConnect skipped: no paired device")
    }

    /**
     * This acts only while the scanning flag is set, and it also ends auto-connect-on-scan mode.
     */
    fun stopScan() {
        if (scanning) {
            scanning = false
            autoConnectOnScan = false
            try {
                bleScanner?.stopScan(scanCallback)
            } catch (_: Exception) {}
            // State is lowered only from SCANNING, so a CONNECTING or later state is not
            // overwritten.
            if (_state.value == BleState.SCANNING) {
                _state.value = BleState.IDLE
            }
        }
    }

    fun connect(device: BluetoothDevice, autoConnect: Boolean) {
        // false marks a user-initiated connect, which clears the manual-disconnect flag and resets
        // pairingAttempt; auto-connects from a scan leave both as they are.
        if (!autoConnect) {
            manualDisconnect = false
        }
        // Any link that is active or being opened blocks a new connect instead of replacing it.
        if (_state.value == BleState.CONNECTED || _state.value == BleState.STREAMING || _state.value == BleState.CONNECTING) {
            log("connect skipped: already connected or connecting")
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                log("Missing BLUETOOTH_CONNECT permission, skipping connect")
                _state.value = BleState.IDLE
                return
            }
        }
        this.autoConnect = autoConnect
        if (!autoConnect) pairingAttempt = 0
        stopScan()
        // The advertised name is read before the list is cleared on the next line, because it is
        // only available from the discovered list.
        connectingName = _discoveredDevices.value.firstOrNull { it.device.address == device.address }?.name ?: ""
        _discoveredDevices.value = emptyList()
        _state.value = BleState.CONNECTING
        gattRetryCount = 0
        servicesDiscovered = false
        lastActivityTime = 0L
        discoveryStarted = false
        connectAttemptCount = 0
        connectJob?.cancel()
        connectJob = null

        // 释放旧 GATT 客户端，确保创建全新连接
        gatt?.close()
        gatt = null

        try {
            val newGatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
            if (newGatt == null) {
                log("connectGatt returned null for ${device.address}")
                _userMessages.tryEmit("无法连接到设备")
                _state.value = BleState.IDLE
                return
            }
            gatt = newGatt
        } catch (e: SecurityException) {
            log("connect SecurityException: ${e.message}")
            _userMessages.tryEmit("缺少蓝牙连接权限，请在系统设置中授权")
            _state.value = BleState.IDLE
            return
        }

        // After connectTimeoutMs (15000 ms) the client is closed only if the state is still
        // CONNECTING; reaching CONNECTED first makes this a no-op.
        connectJob = scope.launch {
            delay(connectTimeoutMs)
            if (_state.value == BleState.CONNECTING) {
                log("连接超时: ${device.address}")
                _userMessages.emit("连接超时，请确保设备在范围内")
                gatt?.close()
                gatt = null
                _state.value = BleState.IDLE
            }
        }
    }

    fun disconnect(manual: Boolean) {
        // 手动断开设标志，阻止 autoReconnect 立即触发
        manualDisconnect = manual
        scanJob?.cancel()
        // 手动解绑清除 lastDevice；自动断开保留用于重连
        if (manual) lastDevice = null
        // Every pending timer is cancelled and the retry counters are reset, so nothing from the
        // old link fires after this returns.
        connectJob?.cancel()
        connectJob = null
        discoveryTimeoutJob?.cancel()
        discoveryTimeoutJob = null
        reconnectJob?.cancel()
        reconnectJob = null
        reconnecting = false
        discoveryRetryCount = 0
        discoveryStarted = false
        // 关闭 GATT 并清除字段引用，确保 connect() 能创建全新连接
        try {
            gatt?.disconnect()
        } catch (_: Exception) {}
        gatt?.close()
        gatt = null
        _latestData.value = null
        _state.value = BleState.IDLE
    }

    /**
     * This does nothing when there is no client or the service or characteristic is missing. The
     * command is written as UTF-8 JSON, and the result of writeCharacteristic is not checked.
     */
    fun writeCommand(jsonCmd: String) {
        val currentGatt = gatt ?: return
        currentGatt.getService(BleProtocol.SERVICE_UUID)
            ?.getCharacteristic(BleProtocol.COMMAND_CHAR_UUID)
            ?.also { char ->
                char.value = jsonCmd.toByteArray(Charsets.UTF_8)
                currentGatt.writeCharacteristic(char)
            }
    }

    /**
     * The times are passed to the device unchanged; the only caller shown in this class passes
     * Unix seconds.
     */
    fun requestHistory(startTime: Long, endTime: Long) {
        writeCommand(BleProtocol.buildCommandJson("send_history", startTime = startTime, endTime = endTime))
    }

    /**
     * The interval is given in milliseconds and sent as a setNotifyInterval command.
     */
    fun setNotifyInterval(intervalMs: Long) {
        writeCommand(BleProtocol.buildCommandJson("setNotifyInterval", intervalMs = intervalMs))
    }
}
