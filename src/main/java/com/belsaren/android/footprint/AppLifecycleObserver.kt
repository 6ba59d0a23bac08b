/*
 * Reacts to process-level foreground and background transitions through the shared SyncState.
 * ON_STOP stores the time the app went to the background and drops the screen wake lock. The next
 * ON_START compares that time against ten minutes; on timeout after the guide page, it finishes
 * every tracked activity except MainMapActivity. Each start then launches independent IO checks,
 * may switch once to the international map, and, once the privacy policy is accepted, resumes GPS
 * and the BLE server or reconnects the BLE client.
 */
package com.belsaren.android.footprint

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.browser.ActivityTracker
import app.browser.CoordinateConverter
import com.belsaren.android.footprint.Manager.LocalLogManager
import com.belsaren.android.footprint.ble.BleState
import com.belsaren.android.footprint.ble.BleTrackClient
import com.belsaren.android.footprint.location.LocationManager2
import com.belsaren.android.footprint.prefs.AppPrefs
import com.belsaren.android.footprint.Manager.ToastUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 应用前后台切换监听：进入前台时检查超时、恢复主地图页面、启动各项检查并恢复蓝牙连接；
 * 进入后台时释放屏幕常亮资源。
 */
class AppLifecycleObserver(internal val app: MyApplication) : LifecycleEventObserver {

    /**
     * Only ON_START and ON_STOP are handled; every other event falls to the empty branch.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> {
                val wasInBackground = SyncState.isRunning
                // Marks the app as in the foreground; ON_STOP clears this again.
                SyncState.isRunning = true

                // 后台停留超过 600 秒视为超时
                val now = System.currentTimeMillis()
                // A lastSyncTime of zero, as set by the reset below, never counts as a timeout.
                // Example: stopped at 1,000,000 ms and started at 1,600,000 ms gives a 600,000 ms
                // gap, exactly the limit, so isTimeout is true.
                val isTimeout = if (SyncState.lastSyncTime > 0) {
                    (now - SyncState.lastSyncTime) >= 600_000 // 10 分钟
                } else false

                if (isTimeout) {
                    // isPending is only raised in this observer, never cleared here.
                    SyncState.isPending = true
                }

                // 重置进入后台的时间
                SyncState.lastSyncTime = 0

                // Three separator lines mark each foreground entry in the local log.
                LocalLogManager.getInstance(app).writeLogAsync("***************************************")
                LocalLogManager.getInstance(app).writeLogAsync("***************************************")
                LocalLogManager.getInstance(app).writeLogAsync("***************************************")
                LocalLogManager.getInstance(app).writeLogAsync("app 进入前台 (isTimeout=$isTimeout)")

                // The timeout reset only runs once the guide page has been shown; otherwise the
                // top-of-task check below decides.
                if (isTimeout && AppPrefs.getSharedInstance().guidPageShown) {
                    // 超时 → 关闭除主地图外的所有页面
                    synchronized(SyncState.activityList) {
                        // Walks under the activityList lock with an explicit iterator so cleared
                        // weak references can be removed in place.
                        val iterator = SyncState.activityList.iterator()
                        while (iterator.hasNext()) {
                            val activity = iterator.next().get()
                            if (activity == null) {
                                iterator.remove()
                                continue
                            }
                            // Exact class comparison, so a subclass of MainMapActivity would be
                            // finished as well.
                            if (activity::class != MainMapActivity::class && !activity.isFinishing) {
                                activity.finish()
                            }
                        }
                    }
                    // 检查是否已有活跃的 MainMapActivity 实例
                    val hasMainMapActivity = synchronized(SyncState.activityList) {
                        // Second pass under the lock, after the finish calls, looks for a live
                        // MainMapActivity that is not finishing.
                        SyncState.activityList.any { ref ->
                            val activity = ref.get()
                            activity != null && activity::class == MainMapActivity::class && !activity.isFinishing
                        }
                    }
                    if (!hasMainMapActivity) {
                        val intent = Intent(app, MainMapActivity::class.java).apply {
                            // NEW_TASK is needed because the Intent starts from the Application
                            // context; CLEAR_TOP clears any activities above an existing
                            // MainMapActivity in its task.
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        }
                        app.startActivity(intent)
                    }
                } else {
                    // 正常启动检测 → 栈顶不是本应用页面时显示 MainMap
                    val activityManager = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                    // Any exception from the deprecated getRunningTasks becomes null, and a null
                    // or empty list counts as no app page on top, so MainMapActivity gets started.
                    @Suppress("DEPRECATION")
                    val list = try { activityManager.getRunningTasks(1) } catch (e: Exception) { null }
                    // Only the package of the single top task's top activity is checked.
                    val hasActivity = list != null && list.isNotEmpty() && list[0].topActivity?.packageName == app.packageName
                    if (!hasActivity) {
                        val intent = Intent(app, MainMapActivity::class.java).apply {
                            // Only NEW_TASK here, so nothing above an existing instance is
                            // cleared.
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        app.startActivity(intent)
                    }
                }

                // 1. 检查用户授权是否过期
                CoroutineScope(Dispatchers.IO).launch {
                    // Each check runs in its own new scope, not tied to any lifecycle, so the
                    // checks run concurrently in no fixed order and none cancels another.
                    checkAndRefreshUserToken()
                }

                // 2. 检查会员状态
                CoroutineScope(Dispatchers.IO).launch {
                    checkMembershipStatus()
                }

                // 3. 迁移地点数据
                CoroutineScope(Dispatchers.IO).launch {
                    migrateLocationData()
                }

                // 4. 检查本地城市数据是否初始化
                CoroutineScope(Dispatchers.IO).launch {
                    initializeCityData()
                }

                // 5. 检查保活开关
                CoroutineScope(Dispatchers.IO).launch {
                    checkKeepAliveStatus()
                }

                CoroutineScope(Dispatchers.Main).launch {
                    // Runs on the main dispatcher; its order relative to the IO checks is not
                    // fixed.
                    onForegroundResumed()
                }

                // 最近位置不在国内范围时，自动切换为国际地图（仅提示一次）
                try {
                    val prefs = AppPrefs.getSharedInstance()
                    val lat = prefs.lastLocationLatitude
                    val lng = prefs.lastLocationLongitude
                    // A stored position of exactly (0.0, 0.0) is treated as no saved location and
                    // skipped.
                    if (lat != 0.0 || lng != 0.0) {
                        // isInQINAO takes longitude first, then latitude.
                        val inQINAO = CoordinateConverter.isInQINAO(lng, lat)
                        // Already on the international map: nothing to switch.
                        val skipAutoSwitch = prefs.mapUseInternationalMap
                        // hasAutoSwitchedToInternationalMap makes this a one-time switch: once
                        // set, a user who goes back to the domestic map is not switched again.
                        if (!inQINAO && !skipAutoSwitch && !prefs.hasAutoSwitchedToInternationalMap) {
                            prefs.mapUseInternationalMap = true
                            prefs.hasAutoSwitchedToInternationalMap = true
                            ToastUtils.showMessage(app.getString(R.string.alert_auto_switch_international))
                            LocalLogManager.getInstance(app).writeLogAsync(
                                "自动切换为国际地图 (lat=$lat, lng=$lng)"
                            )
                        }
                    }
                } catch (e: Exception) {
                    // Any exception in the prefs read or map check is only logged, so the location
                    // and BLE recovery below still run.
                    LocalLogManager.getInstance(app).writeLogAsync("检查国际地图切换失败: ${e.message}")
                }

                // 6. 前台恢复 GPS 定位与蓝牙连接
                val lmInstance = LocationManager2.getInstance(app)
                // Nothing in location or BLE is resumed until the privacy policy is accepted.
                if (AppPrefs.getSharedInstance().privacyPolicyAccepted) {
                    val locationMode = AppPrefs.getSharedInstance().bleRole
                    // A bleRole other than "server" or "client" resumes nothing.
                    when (locationMode) {
                        "server" -> {
                            // Location updates start only if not already tracking; the BLE server
                            // start is called either way.
                            if (!lmInstance.isTracking.value) {
                                lmInstance.startLocationUpdates()
                            }
                            lmInstance.startBleServer()
                        }
                        "client" -> {
                            val bleClient = lmInstance.getBleClient()
                            val bleState = bleClient.state.value
                            when {
                                // When already linked, only a streaming client with a known last
                                // timestamp is checked for a data gap.
                                bleState == BleState.STREAMING || bleState == BleState.CONNECTED -> {
                                    if (bleClient.state.value == BleState.STREAMING && bleClient.timestamp > 0) {
                                        // The code treats timestamp as epoch seconds. Example: now
                                        // 1,000 s and last 990 s gives a 10 s gap, at least the 5
                                        // s threshold, so history from 990 to 1,000 is requested.
                                        val nowSec = System.currentTimeMillis() / 1000
                                        val lastTs = bleClient.timestamp
                                        val gapSec = nowSec - lastTs
                                        if (gapSec >= 5) {
                                            val from = lastTs
                                            val to = nowSec
                                            bleClient.log("requestMissingData: gap=${gapSec}s, requesting from $from to $to")
                                            bleClient.requestHistory(bleClient.timestamp, to)
                                        }
                                    }
                                }
                                else -> {
                                    // In any other state, the pairing and GATT retry counters are
                                    // reset and autoConnect is turned off before a fresh recovery
                                    // attempt.
                                    bleClient.pairingAttempt = 0
                                    bleClient.gattRetryCount = 0
                                    bleClient.autoConnect = false
                                    // A client left in CONNECTING is disconnected first, and a
                                    // scan then starts only if paired devices exist.
                                    if (bleState == BleState.CONNECTING) {
                                        bleClient.log("recoverOnForeground: stuck in CONNECTING, cleanup and restart paired scan")
                                        bleClient.disconnect(manual = false)
                                        if (bleClient.pairedDevices.value.isNotEmpty()) {
                                            bleClient.startScanWithAutoConnect()
                                        }
                                    } else {
                                        // Otherwise the last device is reconnected directly; with
                                        // none, a scan runs if any paired device is known, else
                                        // nothing happens.
                                        val lastDev = bleClient.lastDevice
                                        if (lastDev != null) {
                                            bleClient.log("recoverOnForeground: direct reconnect to ${lastDev.address}")
                                            bleClient.connect(lastDev, autoConnect = true)
                                        } else if (bleClient.pairedDevices.value.isNotEmpty()) {
                                            bleClient.log("recoverOnForeground: start scan")
                                            bleClient.startScanWithAutoConnect()
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            Lifecycle.Event.ON_STOP -> {
                // The stamped time is what the next ON_START measures the ten-minute timeout
                // against.
                SyncState.isRunning = false
                // 记录进入后台的时间
                SyncState.lastSyncTime = System.currentTimeMillis()
                // 释放屏幕常亮锁
                try {
                    // Releases the wake lock only if held, then clears the reference. A failure is
                    // printed and does not stop the log write below.
                    ActivityTracker.wakeLock?.let {
                        if (it.isHeld) it.release()
                    }
                    ActivityTracker.wakeLock = null
                    println("ScreenManager: 资源已释放")
                } catch (e: Exception) {
                    println("ScreenManager: 释放资源失败: ${e.message}")
                }
                LocalLogManager.getInstance(app).writeLogAsync("app 进入后台，已释放屏幕常亮资源")
            }
            else -> {}
        }
    }
}
