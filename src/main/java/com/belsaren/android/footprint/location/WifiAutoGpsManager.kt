/*
 * Pauses location updates while the device is on a whitelisted WiFi network and resumes them
 * otherwise. startMonitoring registers a WifiNetworkCallback, which keeps lastSsid current and
 * calls checkWhitelist. checkWhitelist compares lastSsid with the JSON array stored in
 * wifiAutoGpsSsidList and drives stopLocationUpdates or resumeGps on the supplied
 * LocationManager2, rescheduling the LocationService alarm on each change. The paused flag is
 * published through gpsPausedState and is the only record of whether updates are paused. Entry
 * points check enableWifiAutoGpsControl, but checkWhitelist and resumeGps themselves do not.
 */
package com.belsaren.android.footprint.location

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import androidx.core.content.ContextCompat
import com.belsaren.android.footprint.Manager.LocalLogManager
import com.belsaren.android.footprint.service.LocationService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray
import app.prefs.PrefsStore
import android.location.LocationManager

class WifiAutoGpsManager private constructor(private val context: Context) {
    val logger: LocalLogManager = LocalLogManager.getInstance(context)
    /**
     * Set by each startMonitoring call. Until then it is null, and pausing or resuming only
     * updates the flag and reschedules the alarm.
     */
    private var gpsController: LocationManager2? = null
    private var networkCallback: WifiNetworkCallback? = null
    /**
     * Prevents registering a second network callback.
     */
    private var isMonitoring = false
    
    // 上次检测到的 SSID（用于应用白名单更改后立即生效）
    var lastSsid: String? = null
    
    // 状态流：是否已暂停 GPS
    @android.annotation.SuppressLint("MissingPermission")
    private val _gpsPaused = MutableStateFlow(false)
    val gpsPausedState: StateFlow<Boolean> = _gpsPaused.asStateFlow()

    /**
     * 启动监听
     */
    fun startMonitoring(locationManager: LocationManager2) {
        // The controller is replaced even when monitoring is already running, so a later call can
        // change the target without registering again.
        gpsController = locationManager
        if (!isMonitoring) {
            try {
                val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                networkCallback = WifiNetworkCallback(this)
                val request = NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .build()
                connectivityManager.registerNetworkCallback(request, networkCallback!!)
                isMonitoring = true
                logger.writeLogAsync("WifiAutoGpsManager: 开始监听 WiFi 状态")
                // 立即检查一次当前连接的 WiFi
                if (PrefsStore.getSharedInstance().enableWifiAutoGpsControl) {
                    try {
                        // The initial check runs only for a valid SSID; otherwise the state is
                        // left as it is until the callback reports a network.
                        val ssid = getCurrentSsid()
                        if (isValidSsid(ssid)) {
                            lastSsid = ssid
                            checkWhitelist()
                        }
                    } catch (e: Exception) {
                        logger.writeLogAsync("WifiAutoGpsManager: 初始状态检查失败: ${e.message}")
                    }
                }
            } catch (e: Exception) {
                logger.writeLogAsync("WifiAutoGpsManager: 启动监听失败: ${e.message}")
            }
        }
    }

    /**
     * 停止监听
     */
    fun stopMonitoring() {
        // Resumes updates if they were paused, after unregistering. An exception before that point
        // leaves the paused state unchanged.
        if (isMonitoring && networkCallback != null) {
            try {
                val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                connectivityManager.unregisterNetworkCallback(networkCallback!!)
                isMonitoring = false
                networkCallback = null
                if (isGpsPaused()) {
                    resumeGps("StopMonitoring")
                }
                logger.writeLogAsync("WifiAutoGpsManager: 停止监听 WiFi 状态")
            } catch (e: Exception) {
                logger.writeLogAsync("WifiAutoGpsManager: 停止监听失败: ${e.message}")
            }
        }
    }

    /**
     * 重新读取当前 SSID 并按白名单检查
     */
    fun refreshWhitelistState() {
        // Unlike startMonitoring, it runs the check even when the current SSID is unreadable,
        // falling back to the previous lastSsid.
        if (isMonitoring && PrefsStore.getSharedInstance().enableWifiAutoGpsControl) {
            val ssid = getCurrentSsid()
            if (isValidSsid(ssid)) {
                lastSsid = ssid
            }
            checkWhitelist()
        }
    }

    /**
     * 检查环境并决定是否暂停
     */
    @android.annotation.SuppressLint("MissingPermission")
    fun checkWhitelist() {
        // Decides from lastSsid alone and does not read the current network. Pausing and resuming
        // happen only on a change of state, so repeated calls with the same SSID do nothing
        // further.
        val ssid = lastSsid

        // 1. 没登录 WiFi，且处于暂停状态，立即恢复
        if (ssid.isNullOrEmpty()) {
            if (isGpsPaused()) {
                resumeGps("WiFi Disconnected")
            }
            return
        }
        // 2. 连接了 WiFi，检查白名单
        val prefs = PrefsStore.getSharedInstance()
        val listJson = prefs.wifiAutoGpsSsidList
        // Any parse error counts as untrusted, which resumes updates if they were paused. Example:
        // a stored entry "\"Home\"" matches a reported Home because quotes are stripped from both
        // sides.
        val isTrustedWifi = try {
            if (listJson.isEmpty()) false
            else {
                val array = JSONArray(listJson)
                // 需要兼容 SSID 可能带引号的情况，以及 PrefsStore 中保存的格式
                val cleanSsid = stripQuotes(ssid)
                var found = false
                for (i in 0 until array.length()) {
                    val s = array.getString(i)
                    if (cleanSsid == stripQuotes(s)) {
                        found = true
                        break
                    }
                }
                found
            }
        } catch (e: Exception) {
            logger.writeLogAsync("WifiAutoGpsManager: 解析白名单失败: ${e.message}")
            false
        }

        if (isTrustedWifi) {
            // 3. 受信任的 WiFi，如果当前未暂停，则暂停 GPS
            if (!isGpsPaused()) {
                _gpsPaused.value = true
                logger.writeLogAsync("WifiAutoGpsManager: 当前处于受信任 WiFi [$ssid] 环境，正在暂停 GPS 请求")
                // Only the location updates stop; monitoring continues, so a later network change
                // can resume them.
                gpsController?.stopLocationUpdates()
                // 重新安排闹钟
                LocationService.rescheduleAlarm(context)
            }
        } else {
            // 4. 非受信任 WiFi 或白名单无效，则恢复 GPS
            // 只有当当前正处于暂停状态时，才需要执行恢复动作
            if (isGpsPaused()) {
                resumeGps("Connected to non-whitelist WiFi: $ssid")
            }
        }
    }

    /**
     * 恢复 GPS 定位
     */
    @android.annotation.SuppressLint("MissingPermission")
    fun resumeGps(reason: String) {
        // Clears the flag and starts updates unconditionally; the callers in this class check
        // isGpsPaused first.
        _gpsPaused.value = false
        logger.writeLogAsync("WifiAutoGpsManager: $reason，正在恢复 GPS 请求")
        gpsController?.startLocationUpdates()
        // 重新安排闹钟
        LocationService.rescheduleAlarm(context)
    }

    @android.annotation.SuppressLint("MissingPermission")
    fun getCurrentSsid(): String? {
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            return null
        }
        return try {
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            wifiManager.connectionInfo?.ssid
        } catch (e: Exception) {
            null
        }
    }
    fun isGpsPaused(): Boolean = _gpsPaused.value


    companion object {
        @Volatile
        private var instance: WifiAutoGpsManager? = null
        // 辅助函数：去除 SSID 的引号
        private fun stripQuotes(s: String): String {
            // Strings of length 2 or less are returned unchanged, so a bare pair of quotes is kept
            // as it is.
            return if (s.length > 2 && s.startsWith("\"") && s.endsWith("\"")) {
                s.substring(1, s.length - 1)
            } else s
        }

        /**
         * 判断 SSID 是否有效（非空且非 <unknown ssid>）
         */
        fun isValidSsid(ssid: String?): Boolean {
            return !ssid.isNullOrEmpty() && ssid != "<unknown ssid>"
        }

        /**
         * Double-checked locking; only the application context is kept.
         */
        fun getInstance(context: Context): WifiAutoGpsManager {
            return instance ?: synchronized(this) {
                instance ?: WifiAutoGpsManager(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }
}
