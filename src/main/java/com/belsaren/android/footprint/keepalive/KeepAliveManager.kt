/*
 * Decides whether to start the tracking location service and reports keep-alive state. getInstance
 * gives one shared instance on the application context, and the battery-optimization and
 * auto-start helpers are created lazily on first use. initializeKeepAlive returns true at once if
 * LocationService already runs. Otherwise it starts the service only when fine or coarse location
 * permission is granted. It logs and returns false when permission is missing or the start fails.
 */
package com.belsaren.android.footprint.keepalive

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.belsaren.android.footprint.Manager.LocalLogManager
import com.belsaren.android.footprint.service.LocationService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 保活任务管理类
 * 统一管理应用的保活策略，包括电池优化、自启动权限等
 */
class KeepAliveManager private constructor(@JvmField internal val context: Context) {

    companion object {
        @Volatile
        private var instance: KeepAliveManager? = null

        /**
         * 获取 KeepAliveManager 单例实例
         * @param context 应用上下文
         * @return KeepAliveManager 实例
         */
        fun getInstance(context: Context): KeepAliveManager {
            return instance ?: synchronized(this) {
                instance ?: KeepAliveManager(context.applicationContext).also { instance = it }
            }
        }
    }

    private val scope = CoroutineScope(Dispatchers.IO)

    // 电池优化管理器
    private val batteryOptimizationManager by lazy {
        BatteryOptimizationManager(context)
    }

    // 自启动管理器
    private val autoStartManager by lazy {
        AutoStartManager(context)
    }

    /** 保活状态：定位服务是否在运行，以及电池优化豁免与自启动引导的情况 */
    data class KeepAliveStatus(
        val isRunning: Boolean,
        val batteryOptimizationIgnored: Boolean,
        val autoStartCheckShown: Boolean
    )

    /**
     * Each call reads the current values again; only the helper objects are kept.
     */
    fun getKeepAliveStatus(): KeepAliveStatus = KeepAliveStatus(
        isRunning = LocationService.isRunning,
        batteryOptimizationIgnored = batteryOptimizationManager.isBatteryOptimizationIgnored(),
        autoStartCheckShown = autoStartManager.isAutoStartCheckShown()
    )

    /**
     * 初始化保活任务：定位服务未运行且有定位权限时启动它；返回服务是否在运行或已请求启动
     */
    fun initializeKeepAlive(): Boolean {
        /**
         * Runs both checks on the IO scope without waiting and drops their results, so the return
         * value depends only on the steps below.
         */
        scope.launch {
            // 检查是否已经请求过电池优化豁免
            batteryOptimizationManager.isBatteryOptimizationIgnored()

            // 检查是否显示过自启动引导
            autoStartManager.isAutoStartCheckShown()
        }
        if (LocationService.isRunning) return true
        /**
         * Either permission is enough; for example, coarse alone being granted still starts the
         * service.
         */
        val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        if (!granted) {
            LocalLogManager.getInstance(context).writeLogAsync("KeepAliveManager: 缺少定位权限，不启动定位服务")
            return false
        }
        return try {
            val intent = Intent(context, LocationService::class.java).apply { action = "START_TRACKING" }
            // On API 26 and above the service is started as a foreground service; older versions
            // use startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
            true
        } catch (e: Exception) {
            LocalLogManager.getInstance(context).writeLogAsync("KeepAliveManager: 启动定位服务失败 - ${e.message}")
            false
        }
    }
}
