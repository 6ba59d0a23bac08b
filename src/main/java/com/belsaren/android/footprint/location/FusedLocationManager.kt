/*
 * Holds the Google Play services fused location client for keep-alive use and removes its
 * keep-alive callback. The client is created lazily, and only when GmsAvailability reports play
 * services as present; otherwise it is null and every fusedClient?. call is skipped. Callers set
 * keepAliveCallback, and stopKeepAliveMode removes it. keepAliveSpeed is a state flow written by
 * FusedLocationUpdateCallback.
 */
package com.belsaren.android.footprint.location

import android.content.Context
import app.browser.GmsAvailability
import com.belsaren.android.footprint.Manager.LocalLogManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationServices
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Fused Location Provider 管理器，用于保活模式下的定位
 * Single process-wide instance; getInstance is the only way to construct it.
 */
class FusedLocationManager private constructor(val context: Context) {

    /**
     * Evaluated once. A null result is cached, so this instance does not notice if play services
     * becomes available later.
     */
    val fusedClient: FusedLocationProviderClient? by lazy {
        if (GmsAvailability.isAvailable(context)) {
            LocationServices.getFusedLocationProviderClient(context)
        } else {
            // This resolves the log manager, never the client, so initialization cannot recurse.
            manager.writeLogAsync("FusedLocationManager: GMS 不可用，跳过 FusedLocationProviderClient 初始化")
            null
        }
    }

    val manager: LocalLogManager by lazy { LocalLogManager.getInstance(context) }

    val keepAliveSpeed = MutableStateFlow(0.0f)
    var keepAliveCallback: LocationCallback? = null

    /**
     * 停止保活模式
     */
    fun stopKeepAliveMode() {
        // When no client exists, the callback is still cleared and the success line logged. If
        // removal throws, the error is logged and keepAliveCallback stays set.
        try {
            val callback = keepAliveCallback
            if (callback != null) {
                fusedClient?.removeLocationUpdates(callback)
                keepAliveCallback = null
                manager.writeLogAsync("FA: SIL-ok")
            }
        } catch (e: Exception) {
            manager.writeLogAsync("FA: SIL-ERR ${e.message}")
        }
    }

    companion object {
        // 单例实例
        @Volatile
        private var INSTANCE: FusedLocationManager? = null
        
        /**
         * 获取单例实例
         * 
         * @param context 上下文
         * @return FusedLocationManager实例
         */
        fun getInstance(context: Context): FusedLocationManager {
            // Double-checked locking; only the application context is kept.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: FusedLocationManager(context.applicationContext).also { INSTANCE = it }
            }
        }
    }
}
