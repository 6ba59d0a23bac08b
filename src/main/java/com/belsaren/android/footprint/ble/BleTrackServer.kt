/*
 * Runs the phone as a BLE peripheral that advertises a track-sharing GATT service and pushes
 * location points to connected centrals. start opens the GATT server on a background coroutine.
 * Once the system confirms the service, onServiceAdded starts advertising, and the connection, MTU
 * and descriptor callbacks keep connectedDevices, mtu and the state flow current. onNewLocation
 * encodes each live point into pendingPackets, and flushPendingPackets drains that queue in
 * MTU-sized notifications. A "send_history" write launches sendHistoryData, which streams stored
 * points on other characteristics while live points are ignored. stop announces server_stopped to
 * clients, then stops advertising and closes the server; the nested BleForegroundService posts an
 * ongoing notification so the process runs in the foreground.
 */
package com.belsaren.android.footprint.ble

import android.Manifest
import android.annotation.SuppressLint
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattServerCallback
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.bluetooth.le.BluetoothLeAdvertiser
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.IBinder
import android.os.ParcelUuid

import androidx.core.content.ContextCompat

import app.prefs.PrefsStore

import com.belsaren.android.footprint.Manager.LocalLogManager
import com.belsaren.android.footprint.data.TrackDataProvider

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArraySet

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.pm.ServiceInfo
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import com.belsaren.android.footprint.R

/**
 * BLE 轨迹数据服务端
 * 作为 BLE Peripheral，将轨迹数据推送给连接的 BLE Central
 */
@SuppressLint("MissingPermission")
class BleTrackServer(private val context: Context) {

    companion object {
        const val ZERO = 0
    }

    /**
     * The literal "bluetooth" is the same string as Context.BLUETOOTH_SERVICE; the adapter is read
     * once, at construction.
     */
    private val bluetoothManager: BluetoothManager = context.getSystemService("bluetooth") as BluetoothManager
    private val bluetoothAdapter: BluetoothAdapter = bluetoothManager.adapter

    /**
     * Set by start and otherwise only forwarded as an intent extra by startBleForegroundService.
     */
    private var sessionId: Long = 0L
    private var gattServer: BluetoothGattServer? = null
    /**
     * Previous accepted live fix, used to add each leg to totalDistance; start resets it to null,
     * so the first point after a start adds 0.
     */
    private var lastLocation: Location? = null

    /**
     * BLE 前台 Service
     */
    class BleForegroundService : Service() {

        /**
         * Binding is not supported; the service is driven only by start commands.
         */
        override fun onBind(intent: Intent): IBinder? = null

        /**
         * The channel is created on API 26+, where a channel must exist before posting. The fixed
         * notification id makes repeated start commands replace the same notification.
         */
        override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    "ble_track_channel",
                    "蓝牙数据同步",
                    NotificationManager.IMPORTANCE_LOW
                )
                notificationManager.createNotificationChannel(channel)
            }
            val notification = NotificationCompat.Builder(this, "ble_track_channel")
                .setContentTitle("一生足迹")
                .setContentText("正在通过蓝牙共享轨迹")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setOngoing(true)
                .build()
            // Started with startForegroundService, so startForeground must follow at once.
            ServiceCompat.startForeground(
                this,
                NOTIFICATION_ID,
                notification,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE else 0
            )
            // START_STICKY asks the system to recreate the service after it is killed; the intent
            // may then be null, which this method never reads.
            return START_STICKY
        }

        companion object {
            const val NOTIFICATION_ID = 1001
        }
    }

    /**
     * Cumulative metres since the last start, summed from Location.distanceTo between consecutive
     * accepted live points.
     */
    private var totalDistance: Double = 0.0
    /**
     * Counts accepted live points since start and is reported as the count in the server_stopped
     * status.
     */
    private var pointCount: Long = 0L
    /**
     * Pre-incremented before encoding, so the first live packet after a start carries 1.
     */
    private var seqNumber: Int = 0
    /**
     * Reset to 0 for each history send, so history packets are numbered from 1 independently of
     * the live sequence.
     */
    private var historySeq: Int = 0
    private val encoder = BleDataCodec()
    /**
     * Concurrent queue because onNewLocation adds from the caller's thread while flushes run on IO
     * coroutines.
     */
    private val pendingPackets = ConcurrentLinkedQueue<ByteArray>()
    /**
     * Current history-send coroutine, kept so a newer request, stop or the last disconnect can
     * cancel it.
     */
    private var sendJob: Job? = null

    /**
     * SupervisorJob keeps one failing child from cancelling its siblings or the scope; all
     * background work runs on the IO dispatcher.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Flow: ADVERTISING on advertise success, CONNECTED on connect, STREAMING when notifications
     * are enabled, SENDING_HISTORY during a history send, ADVERTISING again when the last device
     * leaves, and IDLE on stop or failure.
     */
    private val state = MutableStateFlow(BleServerState.IDLE)
    val stateFlow = state.asStateFlow()

    /**
     * A snapshot list, republished after every change to connectedDevices.
     */
    private val devicesState = MutableStateFlow<List<BluetoothDevice>>(emptyList())
    val devicesFlow = devicesState.asStateFlow()

    /**
     * Copy-on-write so flush loops can iterate while binder callbacks add or remove devices.
     */
    private val connectedDevices = CopyOnWriteArraySet<BluetoothDevice>()
    /**
     * Starts at the BLE default ATT MTU of 23 and is overwritten by onMtuChanged. One value is
     * shared by all devices, so the latest negotiation wins; each notification can carry mtu - 3
     * bytes.
     */
    private var mtu: Int = 23
    private var pollIntervalMs: Long = 500L
    /**
     * Caps how many points one live notification combines, whatever the MTU.
     */
    private val maxPacketsPerBatch: Int = 30
    private var started = false
    /**
     * Counts 1-second retries while no advertiser is available; start resets it, and the limit is
     * 5.
     */
    private var advertiseRetries = 0
    /**
     * Tells the failure callback whether the current attempt included the device name, and so
     * whether a nameless retry is still possible.
     */
    private var advertiseIncludesName = false
    /**
     * Volatile because start sets it on the caller's thread and the setup coroutine clears it on
     * IO; it blocks a second start while setup runs.
     */
    @Volatile
    private var starting = false

    private val advertiseCallback = object : AdvertiseCallback() {
        override fun onStartSuccess(settingsInEffect: AdvertiseSettings?) {
            log("Advertising started successfully")
            state.value = BleServerState.ADVERTISING
        }

        // A too-large failure while the name is included triggers one retry without the name. That
        // retry clears advertiseIncludesName, so a second failure ends in IDLE.
        override fun onStartFailure(errorCode: Int) {
            log("Advertising failed, errorCode=$errorCode")
            if (errorCode == ADVERTISE_FAILED_DATA_TOO_LARGE && advertiseIncludesName) {
                log("Data might be too large, retrying without device name")
                startAdvertising(false)
                return
            }
            state.value = BleServerState.IDLE
        }
    }

    private val gattServerCallback = object : BluetoothGattServerCallback() {
        // Advertising starts only here, after the system confirms the service, and includes the
        // name first. A non-success status leaves advertising off.
        override fun onServiceAdded(status: Int, service: BluetoothGattService?) {
            log("Service added, gattServer ready")
            if (status == BluetoothGatt.GATT_SUCCESS) {
                startAdvertising(true)
            }
        }

        // Writes to any characteristic arrive here. The payload is read as UTF-8 JSON with a
        // "command" field.
        override fun onCharacteristicWriteRequest(
            device: BluetoothDevice,
            requestId: Int,
            characteristic: BluetoothGattCharacteristic,
            preparedWrite: Boolean,
            responseNeeded: Boolean,
            offset: Int,
            value: ByteArray?
        ) {
            // The response goes out before parsing, so the client's write completes even when the
            // payload is ignored.
            if (responseNeeded) {
                gattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, null)
            }
            if (value == null) return
            // Payloads that are not JSON are logged and dropped.
            val json = try {
                JSONObject(value.decodeToString())
            } catch (e: JSONException) {
                log("Received client message from ${device.address}")
                return
            }
            when (json.optString("command")) {
                "send_history" -> {
                    // If absent, "from" becomes 0 and "to" the current wall-clock milliseconds;
                    // both are compared with dataTime in sendHistoryData.
                    val historyFrom = json.optLong("from", 0L)
                    val historyTo = json.optLong("to", System.currentTimeMillis())
                    // The new job cancels and waits for the previous send before starting, so two
                    // history streams never interleave their notifications.
                    val previousJob = sendJob
                    sendJob = scope.launch {
                        previousJob?.cancelAndJoin()
                        sendHistoryData(historyFrom, historyTo, device)
                    }
                }
                "stop" -> stop()
                else -> log("Received client message from ${device.address}")
            }
        }

        // Only the connected and disconnected states are handled; the states in between are
        // ignored.
        override fun onConnectionStateChange(device: BluetoothDevice, status: Int, newState: Int) {
            when (newState) {
                BluetoothProfile.STATE_CONNECTED -> {
                    log("Device ${device.address} connected")
                    // Set to CONNECTED even when another device was already streaming.
                    state.value = BleServerState.CONNECTED
                    connectedDevices.add(device)
                    devicesState.value = connectedDevices.toList()
                    // 50ms 后开始推送
                    scope.launch {
                        // After a short pause, the flush runs with keep-alive on. The new central
                        // gets queued points, or a single zero-byte indication on timeChar if the
                        // queue is empty.
                        delay(50)
                        flushPendingPackets(true)
                    }
                }
                BluetoothProfile.STATE_DISCONNECTED -> {
                    log("Device ${device.address} disconnected (status=$status)")
                    connectedDevices.remove(device)
                    devicesState.value = connectedDevices.toList()
                    // Only the last departure returns the state to ADVERTISING and cancels
                    // history; while other devices remain, the state is unchanged.
                    if (connectedDevices.isEmpty()) {
                        state.value = BleServerState.ADVERTISING
                        cancelHistoryJob()
                    }
                }
            }
        }

        // Stored in the one shared mtu field, whichever device negotiated it.
        override fun onMtuChanged(device: BluetoothDevice?, mtu: Int) {
            this@BleTrackServer.mtu = mtu
            log("MTU changed to $mtu from ${device?.address}")
        }

        override fun onDescriptorWriteRequest(
            device: BluetoothDevice?,
            requestId: Int,
            descriptor: BluetoothGattDescriptor?,
            preparedWrite: Boolean,
            responseNeeded: Boolean,
            offset: Int,
            value: ByteArray?
        ) {
            if (responseNeeded) {
                gattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, null)
            }
            // Only ENABLE_NOTIFICATION_VALUE switches to STREAMING. Writes that enable indications
            // or disable notifications leave the state as it is; the response is sent in every
            // case.
            if (value?.contentEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) == true) {
                log("Notifications enabled by ${device?.address}")
                state.value = BleServerState.STREAMING
            }
        }
    }

    private fun log(e: String) {
        // Fire-and-forget write, prefixed with the class tag.
        LocalLogManager.getInstance(context).writeLogAsync("BleTrackServer: $e")
    }

    /**
     * 每收到一个新点，加入待发送队列并推送
     */
    fun onNewLocation(location: Location) {
        // Points that arrive while IDLE, ADVERTISING or SENDING_HISTORY are dropped: not queued,
        // not counted and not stored in lastLocation. The next accepted leg then spans from the
        // last accepted fix.
        if (state.value != BleServerState.CONNECTED && state.value != BleServerState.STREAMING) return
        // Example: fixes 10 m and then 15 m apart make totalDistance 10 and then 25.
        val distance = lastLocation?.let { location.distanceTo(it).toDouble() } ?: 0.0
        lastLocation = location

        totalDistance += distance
        val packet = BleDataCodec.encodePoint(location, totalDistance, seq16 = ++seqNumber)
        log("onNewLocation seq=${seqNumber} flags=0x${packet[2].toInt().and(0xFF).toString(16)} speed=${location.speed}(has=${location.hasSpeed()}) bearing=${location.bearing}(has=${location.hasBearing()}) accuracy=${location.accuracy} altitude=${location.altitude} encoded=${packet.size}B")
        // The point is queued, then flushed without keep-alive; concurrent flushes are serialised
        // by @Synchronized.
        pendingPackets.offer(packet)
        pointCount++
        scope.launch {
            flushPendingPackets(false)
        }
    }

    /**
     * 启动 Server
     */
    fun start(sessionId: Long, _location: Location?) {
        // On API 31+ the BLUETOOTH_CONNECT runtime permission is required; without it nothing is
        // reset or opened.
        if (Build.VERSION.SDK_INT >= 31 && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            log("Missing BLUETOOTH_CONNECT permission, skipping start")
            return
        }
        if (starting) {
            log("Server is currently starting, ignoring concurrent start request")
            return
        }

        // A leftover server with state IDLE is closed and rebuilt. In any other state the server
        // is treated as running, and the call returns without resetting counters.
        val server = gattServer
        if (server != null) {
            if (state.value == BleServerState.IDLE) {
                log("Cleaning up stale gattServer before restart")
                closeGattServer()
            } else {
                log("Server already running (state=${state.value}), skipping start")
                return
            }
        }

        // Per-session counters and the queue are reset before setup, so nothing from an earlier
        // session is sent.
        this.sessionId = sessionId
        pendingPackets.clear()
        totalDistance = 0.0
        pointCount = 0L
        lastLocation = null
        seqNumber = 0
        started = true
        advertiseRetries = 0
        // Cleared by the coroutine whether setup succeeds or fails; advertising follows later,
        // from onServiceAdded.
        starting = true

        scope.launch {
            val ok = setupGattServer()
            if (!ok) {
                log("gattServer setup failed, aborting start")
            }
            starting = false
        }

        log("Server started, deviceId=${PrefsStore.getSharedInstance().bleDeviceId}, waiting for service ready...")
    }

    @SuppressLint("MissingPermission")
    private fun setupGattServer(): Boolean {
        //将监听注册到系统
        if (gattServer != null) closeGattServer()
        // openGattServer may return null. From here on, server events arrive at
        // gattServerCallback.
        gattServer = bluetoothManager.openGattServer(context, gattServerCallback)
        if (gattServer == null) {
            log("Failed to open GATT server")
            return false
        }

        val service = BluetoothGattService(BleProtocol.SERVICE_UUID, 0)

        // commandChar: NOTIFY，实时点数据
        val commandChar = BluetoothGattCharacteristic(BleProtocol.COMMAND_CHAR_UUID, 16, 2)
        // The client configuration descriptor lets a central switch updates on; its writes are
        // answered in onDescriptorWriteRequest. timeChar and ackChar get the same descriptor
        // below.
        val cccd = BluetoothGattDescriptor(BleProtocol.CLIENT_CONFIG_DESCRIPTOR_UUID, 34)
        commandChar.addDescriptor(cccd)
        service.addCharacteristic(commandChar)

        // pointsChar: READ
        service.addCharacteristic(BluetoothGattCharacteristic(BleProtocol.POINTS_CHAR_UUID, 2, 2))

        // countChar: WRITE
        service.addCharacteristic(BluetoothGattCharacteristic(BleProtocol.COUNT_CHAR_UUID, 12, 32))

        // timeChar: INDICATE（含 keep-alive）
        service.addCharacteristic(BluetoothGattCharacteristic(BleProtocol.TIME_CHAR_UUID, 32, 2).apply {
            addDescriptor(BluetoothGattDescriptor(BleProtocol.CLIENT_CONFIG_DESCRIPTOR_UUID, 34))
        })

        // batchChar: 历史摘要
        service.addCharacteristic(BluetoothGattCharacteristic(BleProtocol.BATCH_CHAR_UUID, 2, 2))

        // ackChar: 传输状态通道，INDICATE
        service.addCharacteristic(BluetoothGattCharacteristic(BleProtocol.ACK_CHAR_UUID, 32, 2).apply {
            addDescriptor(BluetoothGattDescriptor(BleProtocol.CLIENT_CONFIG_DESCRIPTOR_UUID, 34))
        })

        // statusChar: READ/WRITE
        service.addCharacteristic(BluetoothGattCharacteristic(BleProtocol.STATUS_CHAR_UUID, 10, 34))

        // A true result only means the request was accepted; completion is reported to
        // onServiceAdded.
        val added = gattServer?.addService(service) == true
        if (!added) {
            log("Failed to add service, closing gattServer")
            closeGattServer()
        }
        return added
    }

    /**
     * 启动 BLE Advertising
     */
    @SuppressLint("MissingPermission")
    fun startAdvertising(x: Boolean) {
        // x chooses whether the scan response carries the device name. With no advertiser
        // available, the call retries instead.
        val advertiser: BluetoothLeAdvertiser? = bluetoothAdapter.bluetoothLeAdvertiser
        if (advertiser == null) {
            log("BluetoothLeAdvertiser is null. Retry: $advertiseRetries/5")
            // Example: if the advertiser stays unavailable, checks run at about 0, 1, 2, 3, 4 and
            // 5 s, and the sixth null sets IDLE.
            if (advertiseRetries < 5) {
                advertiseRetries++
                scope.launch {
                    delay(1000)
                    startAdvertising(x)
                }
            } else {
                state.value = BleServerState.IDLE
            }
            return
        }
        // Connectable with no timeout, so advertising continues until stopAdvertising.
        val settings = AdvertiseSettings.Builder()
            .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
            .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
            .setConnectable(true)
            .setTimeout(0)
            .build()

        // 以设备 ID 的哈希作为厂商数据
        val userIdHash = BleProtocol.uuidToHash(UUID.fromString(PrefsStore.getSharedInstance().bleDeviceId))
        // The stored device ID is parsed as a UUID, hashed, and packed little-endian into 4 bytes
        // of manufacturer data.
        val userIdBytes = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(userIdHash).array()

        // The primary packet holds the service UUID for filtering scanners plus TX power. The name
        // is kept out of it, so only the scan response can grow too large.
        val data = AdvertiseData.Builder()
            .setIncludeDeviceName(false)
            .setIncludeTxPowerLevel(true)
            .addServiceUuid(ParcelUuid(BleProtocol.SERVICE_UUID))
            .build()

        // The scan response carries the manufacturer data and the optional name.
        val scanResponse = AdvertiseData.Builder()
            .setIncludeDeviceName(x)
            .addManufacturerData(61453, userIdBytes)
            .build()

        // Recorded before the call so the asynchronous failure callback sees this attempt's value.
        advertiseIncludesName = x
        try {
            advertiser.startAdvertising(settings, data, scanResponse, advertiseCallback)
        } catch (e: Exception) {
            log("Advertising start failed: ${e.message}")
            // A synchronous IllegalArgumentException while the name is included retries without
            // the name; any other exception sets IDLE.
            if (e is IllegalArgumentException && x) {
                log("Data might be too large, retrying without device name")
                startAdvertising(false)
            } else {
                state.value = BleServerState.IDLE
            }
        }
    }

    /**
     * 推送待发送的点；队列为空时按需发送 keep-alive
     */
    @Synchronized
    @SuppressLint("MissingPermission")
    private fun flushPendingPackets(v: Boolean) {
        // This is the live set, not a copy.
        val devices = connectedDevices
        if (devices.isEmpty()) return
        // A keep-alive is sent only when v is true, as on connection, never for flushes triggered
        // by a new location.
        if (pendingPackets.isEmpty()) {
            if (v) {
                val server = gattServer ?: return
                val service = server.getService(BleProtocol.SERVICE_UUID) ?: return
                val timeChar = service.getCharacteristic(BleProtocol.TIME_CHAR_UUID) ?: return
                // The keep-alive is a single zero byte, sent as an indication (confirm true) on
                // timeChar.
                timeChar.value = byteArrayOf(0)
                for (device in devices) {
                    gattServer?.notifyCharacteristicChanged(device, timeChar, true)
                }
            }
            return
        }

        val batch = mutableListOf<ByteArray>()
        // Counts the 1-byte batch header that encodePoints adds.
        var totalSize = 1 // 包头 1 字节

        // Stops at 30 points or an empty queue, whichever comes first.
        while (pendingPackets.isNotEmpty() && batch.size < maxPacketsPerBatch) {
            val nextSize = pendingPackets.peek().size
            // The limit mtu - 3 leaves room for the ATT notification overhead, and the first
            // packet is always taken even if it alone exceeds the limit. Example: at mtu 23 the
            // limit is 20; with 12-byte packets the first gives 13, and the second would give 25,
            // so it waits.
            if (batch.isNotEmpty() && totalSize + nextSize > mtu - 3) break
            totalSize += nextSize
            // peek and poll see the same head, because the @Synchronized flush is the only
            // consumer.
            pendingPackets.poll()?.let { batch.add(it) }
        }

        if (batch.isNotEmpty()) {
            // Every connected device receives the same value as a notification (confirm false),
            // since the characteristic's value is shared.
            val packet = BleDataCodec.encodePoints(batch)
            val server = gattServer ?: return
            val service = server.getService(BleProtocol.SERVICE_UUID) ?: return
            val char = service.getCharacteristic(BleProtocol.COMMAND_CHAR_UUID) ?: return

            char.value = packet
            for (device in devices) {
                // Packets left in the queue wait for the next flush trigger: a new location or a
                // new connection.
                gattServer?.notifyCharacteristicChanged(device, char, false)
            }
        }
    }

    /**
     * 发送历史数据（响应 Central 的历史请求）
     * 从 TrackDataProvider 读取历史轨迹，
     * 按 MTU 分段批量发送到 Central，发送期间暂停实时推送。
     */
    @SuppressLint("MissingPermission")
    private suspend fun sendHistoryData(from: Long, to: Long, device: BluetoothDevice) {
        // Sends only to the requesting device, and only while it is still connected.
        if (device !in connectedDevices) return

        val realtimeBackgroundDelay: TrackDataProvider = TrackDataProvider.getInstance(context)
        // Today's points inside the requested range (seconds, both bounds inclusive).
        val points = realtimeBackgroundDelay.getTodayTrackData().filter { it.dataTime in from..to }

        // If no points fall in the range, nothing is sent, not even a summary or completion
        // status.
        if (points.isEmpty()) {
            log("No history data for range [$from, $to]")
            return
        }

        // Saved so it can be restored after all batches are sent.
        val previousState = state.value
        state.value = BleServerState.SENDING_HISTORY
        log("Sending ${points.size} history points")

        // 将 StepDataRealmModel 转换为 Location
        historySeq = 0
        // Negative speed or heading is left unset, so the encoder sees no speed or bearing.
        // Vertical accuracy is set only on API 26+, and the time is converted from seconds to
        // milliseconds.
        val locations = points.map { realm ->
            Location("history").apply {
                latitude = realm.latitude
                longitude = realm.longitude
                time = realm.dataTime * 1000
                altitude = realm.altitude
                accuracy = realm.hAccuracy.toFloat()
                if (realm.speed >= 0) speed = realm.speed.toFloat()
                if (realm.heading >= 0) bearing = realm.heading.toFloat()
                if (Build.VERSION.SDK_INT >= 26 && realm.vAccuracy >= 0) {
                    verticalAccuracyMeters = realm.vAccuracy.toFloat()
                }
            }
        }.map { location ->
            BleDataCodec.encodePoint(location, seq16 = ++historySeq)
        }

        // 获取 GATT 订阅特征
        val server = gattServer ?: return
        val service = server.getService(BleProtocol.SERVICE_UUID) ?: return
        val timeChar = service.getCharacteristic(BleProtocol.TIME_CHAR_UUID) ?: return
        val batchChar = service.getCharacteristic(BleProtocol.BATCH_CHAR_UUID) ?: return
        val ackChar = service.getCharacteristic(BleProtocol.ACK_CHAR_UUID) ?: return

        // 按 MTU 分段（历史点通过 timeChar 发送）
        // 每个 notification 固定开销 1 字节包头
        val headerSize = 1
        // Example: at mtu 185 a batch holds 181 bytes, so with 20-byte packets nine fit (180) and
        // the tenth starts a new batch. At the default mtu of 23 the limit is 19.
        val maxBytesPerBatch = mtu - 3 - headerSize
        val batches = mutableListOf<MutableList<ByteArray>>()
        var currentBatchSize = 0
        var currentBatch = mutableListOf<ByteArray>()

        // A packet larger than the limit still forms a batch of its own.
        locations.forEach { packet ->
            if (currentBatchSize + packet.size > maxBytesPerBatch && currentBatch.isNotEmpty()) {
                batches.add(currentBatch)
                currentBatchSize = 0
                currentBatch = mutableListOf()
            }
            currentBatch.add(packet)
            currentBatchSize += packet.size
        }
        if (currentBatch.isNotEmpty()) {
            batches.add(currentBatch)
        }

        val totalBatches = batches.size

        // NOTIFY: 摘要数据
        val summaryJson = BleProtocol.buildSummaryJson(locations.size, from, to)
        // The summary goes out as a notification on batchChar before any points.
        batchChar.value = summaryJson.toByteArray()
        gattServer?.notifyCharacteristicChanged(device, batchChar, false)

        for ((batchIndex, batch) in batches.withIndex()) {
            // Each batch goes out as an indication on timeChar and is followed by a progress
            // status on ackChar.
            timeChar.value = BleDataCodec.encodePoints(batch)
            gattServer?.notifyCharacteristicChanged(device, timeChar, true)

            // Example: with 4 batches, progress reads 0.25, 0.5, 0.75 and 1.0.
            val progress = (batchIndex + 1).toDouble() / totalBatches
            val statusJson = BleProtocol.buildStatusJson(
                "sending_history", locations.size.toLong(), progress
            )
            val ackBytes = statusJson.toByteArray()
            ackChar.value = ackBytes
            gattServer?.notifyCharacteristicChanged(device, ackChar, true)

            // The pause spaces the batches out and is also where cancelHistoryJob can stop the
            // send between batches.
            delay(150) // 每批次间隔
        }

        // 发送完成状态通知
        val completeJson = BleProtocol.buildStatusJson(
            "history_complete", locations.size.toLong(), 1.0
        )
        // Completion is always reported with progress 1.0, after the last batch.
        ackChar.value = completeJson.toByteArray()
        gattServer?.notifyCharacteristicChanged(device, ackChar, true)

        // 恢复之前的状态
        state.value = previousState
        log("History send complete: ${locations.size} points in $totalBatches batches")
    }

    fun cancelHistoryJob() {
        // Cancellation does not wait; the job stops at its next suspension point.
        sendJob?.cancel()
        sendJob = null
    }

    @SuppressLint("MissingPermission")
    private fun stopAdvertising() {
        try {
            // Exceptions are swallowed so that stop still goes on to close the server.
            bluetoothAdapter.bluetoothLeAdvertiser?.stopAdvertising(advertiseCallback)
        } catch (_: Exception) {}
    }

    /**
     * 关闭所有 GATT 连接和 GattServer
     */
    @SuppressLint("MissingPermission")
    private fun closeGattServer() {
        // An alias of the shared set; it is cleared below, after the connections are cancelled.
        val devices = connectedDevices
        try {
            for (device in devices) {
                gattServer?.cancelConnection(device)
            }
        } catch (e: SecurityException) {
            log("SecurityException cancelling connections: ${e.message}")
        }
        gattServer?.close()
        // Nulling the field lets start open a fresh server later.
        gattServer = null
        devices.clear()
        devicesState.value = emptyList()
    }

    /**
     * 强制断开与指定设备的 GATT 连接
     */
    fun disconnectDevice(device: BluetoothDevice) {
        // 1. 通过 GATT 通知发送停止状态
        val stopJson = BleProtocol.buildStatusJson(
            "server_stopped", pointCount, 0.0
        )
        // The status is sent only if the server and ackChar exist; a failure is logged, and the
        // disconnect goes ahead anyway.
        val server = gattServer
        val service = server?.getService(BleProtocol.SERVICE_UUID)
        val ackChar = service?.getCharacteristic(BleProtocol.ACK_CHAR_UUID)
        ackChar?.let {
            it.value = stopJson.toByteArray()
            try {
                gattServer?.notifyCharacteristicChanged(device, it, true)
                log("Sent server_stopped to ${device.address}")
            } catch (e: Exception) {
                log("Failed to send server_stopped: ${e.message}")
            }
        }

        // 2. 延迟后强制断开
        scope.launch {
            // The delay gives the stop indication time to go out before the link is dropped.
            delay(300)
            gattServer?.cancelConnection(device)
        }

        // The device is removed at once, before the link actually drops; the later DISCONNECTED
        // callback's removal then finds nothing to remove.
        connectedDevices.remove(device)
        devicesState.value = connectedDevices.toList()
        if (connectedDevices.isEmpty()) {
            state.value = BleServerState.ADVERTISING
            cancelHistoryJob()
        }
    }

    /**
     * 启动 BLE 前台 Service
     */
    fun startBleForegroundService() {
        // The same API 31+ permission check as in start.
        if (Build.VERSION.SDK_INT >= 31 && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            log("Missing BLUETOOTH_CONNECT permission, skipping foreground service start")
            return
        }
        val intent = Intent(context, BleForegroundService::class.java)
        intent.putExtra("sessionId", sessionId)
        // After startForegroundService, the service must call startForeground promptly, which
        // onStartCommand does.
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent)
            return
        }
        context.startService(intent)
    }

    /**
     * 停止 Server
     */
    fun stop() {
        // 取消正在进行的历史数据发送
        cancelHistoryJob()

        // 发送 server_stopped 状态通知给所有已连接设备
        val devices = connectedDevices
        // The server_stopped status is built and sent only when some device is connected.
        if (devices.isNotEmpty()) {
            val stopJson = BleProtocol.buildStatusJson(
                "server_stopped", pointCount, 0.0
            )
            // 通过 notifyCharacteristicChanged 发送通知
            val server = gattServer
            val service = server?.getService(BleProtocol.SERVICE_UUID)
            val ackChar = service?.getCharacteristic(BleProtocol.ACK_CHAR_UUID)
            ackChar?.let {
                it.value = stopJson.toByteArray()
                try {
                    for (device in devices) {
                        gattServer?.notifyCharacteristicChanged(device, it, true)
                    }
                } catch (e: Exception) {
                    log("Failed to send server_stopped: ${e.message}")
                }
            }
        }

        // Advertising stops before the server closes; state becomes IDLE even if the teardown
        // throws.
        scope.launch {
            try {
                stopAdvertising()
                closeGattServer()
            } catch (e: Exception) {
                log("Stop error: ${e.message}")
            }
            state.value = BleServerState.IDLE
        }
    }
}
