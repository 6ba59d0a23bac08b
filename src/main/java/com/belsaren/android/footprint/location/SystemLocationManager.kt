/*
 * Wraps the platform LocationManager as a singleton. It streams fixes from the GPS and network
 * providers to one callback supplied by the caller, tracks in two state flows whether each
 * provider is enabled, answers last-known-location queries and removes a keep-alive listener. One
 * SystemLocationListener carries fixes and provider events for active updates. A separate
 * SystemProviderStatusListener can be registered with maximal time and distance so that it only
 * hears enable and disable events. Both deliver on the main looper.
 */
package com.belsaren.android.footprint.location

import android.content.Context
import android.location.LocationListener
import android.location.LocationManager
import com.belsaren.android.footprint.Manager.LocalLogManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class SystemLocationManager private constructor(val context: Context) {

    val locationManager: LocationManager by lazy {
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    }

    val logger: LocalLogManager by lazy {
        LocalLogManager.getInstance(context)
    }

    // 状态流管理
    private val _gpsEnabled = MutableStateFlow(false)
    val gpsState: StateFlow<Boolean> = _gpsEnabled.asStateFlow()

    private val _networkEnabled = MutableStateFlow(false)
    val networkState: StateFlow<Boolean> = _networkEnabled.asStateFlow()

    // 保活监听器
    var keepAliveListener: LocationListener? = null

    private val locationListener = SystemLocationListener(this)
    private val providerStatusListener = SystemProviderStatusListener(this)

    /**
     * Replaced on every startLocationUpdates call and read by SystemLocationListener for each fix;
     * stopping does not clear it.
     */
    var listener: ((android.location.Location) -> Unit)? = null

    /**
     * Seeds both flows with the providers' current state at construction, before any listener
     * reports a change.
     */
    init {
        // 初始化状态
        updateProviderState(LocationManager.GPS_PROVIDER, locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        updateProviderState(LocationManager.NETWORK_PROVIDER, locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
    }

    /**
     * 开始系统定位更新：GPS 与网络两个 Provider 共用一个监听器，定位交给 callback
     */
    fun startLocationUpdates(callback: (android.location.Location) -> Unit, intervalMs: Long, minDistance: Float) {
        // The callback is stored before the try, so it is replaced even if registration then
        // fails. Removing the listener first makes repeated calls register again rather than add a
        // duplicate.
        listener = callback
        try {
            locationManager.removeUpdates(locationListener)
            for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
                // A provider that is missing or off is skipped; the other one still reports.
                if (locationManager.allProviders.contains(provider)) {
                    locationManager.requestLocationUpdates(provider, intervalMs, minDistance, locationListener, android.os.Looper.getMainLooper())
                }
            }
            logger.writeLogAsync("SystemLocationManager: 开始系统 LocationManager 定位更新 (interval=${intervalMs}ms)")
        } catch (e: SecurityException) {
            logger.writeLogAsync("SystemLocationManager: 缺少定位权限 - ${e.message}")
        } catch (e: Exception) {
            logger.writeLogAsync("SystemLocationManager: 开始定位更新失败 - ${e.message}")
        }
    }

    /**
     * 停止系统定位更新
     */
    fun stopLocationUpdates() {
        logger.writeLogAsync("SystemLocationManager: 停止系统 LocationManager 定位更新")
        try {
            locationManager.removeUpdates(locationListener)
        } catch (e: Exception) {
            logger.writeLogAsync("SystemLocationManager: 停止定位更新失败 - ${e.message}")
        }
    }

    /**
     * 注册定位提供者状态监听器（不激活定位，只监听开关状态）
     */
    fun registerProviderStatusListener() {
        try {
            // 使用极大的更新时间和距离，只为了监听 Enabled 状态
            val minTime = Long.MAX_VALUE
            val minDistance = Float.MAX_VALUE

            locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                minTime,
                minDistance,
                providerStatusListener,
                android.os.Looper.getMainLooper()
            )
            locationManager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER,
                minTime,
                minDistance,
                providerStatusListener,
                android.os.Looper.getMainLooper()
            )
            logger.writeLogAsync("SystemLocationManager: 定位提供者状态监听器已注册")
        } catch (e: Exception) {
            logger.writeLogAsync("SystemLocationManager: 注册定位提供者状态监听器失败 - ${e.message}")
        }
    }

    /**
     * 获取系统记录的最新位置（不触发新定位）
     */
    fun getLastKnownLocation3(): android.location.Location? {
        var bestLocation: android.location.Location? = null
        try {
            // Picks the newest fix by time among the enabled providers, and returns null when none
            // has a fix or the query throws.
            val providers = locationManager.getProviders(true) // 只获取启用的 Provider
            for (provider in providers) {
                val l = locationManager.getLastKnownLocation(provider)
                // 取时间最新的位置
                if (l != null && (bestLocation == null || l.time > bestLocation.time)) {
                    bestLocation = l
                }
            }
        } catch (e: Exception) {
            logger.writeLogAsync("SystemLocationManager: 获取最后已知位置失败 - ${e.message}")
        }
        return bestLocation
    }

    /**
     * 更新提供者状态
     */
    fun updateProviderState(provider: String, enabled: Boolean) {
        // Provider names other than GPS and network are ignored.
        if (provider == LocationManager.GPS_PROVIDER) {
            _gpsEnabled.value = enabled
        } else if (provider == LocationManager.NETWORK_PROVIDER) {
            _networkEnabled.value = enabled
        }
    }

    /**
     * 停止保活模式
     */
    fun stopKeepAliveMode() {
        // Does nothing when no keep-alive listener is set; if removal throws, the listener stays
        // set.
        try {
            keepAliveListener?.let {
                locationManager.removeUpdates(it)
                keepAliveListener = null
                logger.writeLogAsync("FB: SIL-ok")
            }
        } catch (e: Exception) {
            logger.writeLogAsync("FB: SIL-ERR ${e.message}")
        }
    }

    companion object {
        @Volatile
        private var instance: SystemLocationManager? = null

        /**
         * Double-checked locking; only the application context is kept.
         */
        fun getInstance(context: Context): SystemLocationManager {
            return instance ?: synchronized(this) {
                instance ?: SystemLocationManager(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }
}
