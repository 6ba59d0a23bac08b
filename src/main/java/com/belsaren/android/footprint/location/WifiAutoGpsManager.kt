package com.belsaren.android.footprint.location

import android.content.Context
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import com.belsaren.android.footprint.Manager.LocalLogManager

class WifiAutoGpsManager private constructor(private val context: Context) {
    val logger = LocalLogManager.getInstance(context)

    // WiFi 管理器
    private val wifiManager =
        context.getSystemService(Context.WIFI_SERVICE) as? WifiManager
    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    // 定位管理器
    private val locationManager =
        context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
    // 上次记录的 SSID
    var lastSsid: String? = null

    /**
     * 检查 SSID 是否有效（非空且不为未知网络）
     */
    fun isValidSsid(ssid: String?): Boolean {
        // Comparison is case-insensitive, so "Unknown" or "<UNKNOWN SSID>" are rejected as well;
        // blank or null is invalid.
        return !ssid.isNullOrBlank() &&
                ssid.lowercase() != "unknown" &&
                ssid.lowercase() != "unknown ssid" &&
                ssid.lowercase() != "<unknown ssid>" &&
                ssid.lowercase() != "wifi"
    }

    companion object {
        @Volatile
        private var instance: WifiAutoGpsManager? = null

        fun getInstance(context: Context): WifiAutoGpsManager {
            // Double-checked locking on the volatile field; the first caller's application context
            // is kept for the life of the process.
            return instance ?: synchronized(this) {
                instance ?: WifiAutoGpsManager(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }
}
