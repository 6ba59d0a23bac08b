package com.belsaren.android.footprint.keepalive

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 保活任务管理类
 * 统一管理应用的保活策略，包括电池优化、自启动权限等
 */
class KeepAliveManager private constructor(private val context: Context) {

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
                // The application context outlives any Activity, and both lazy managers below
                // receive it.
                instance ?: KeepAliveManager(context.applicationContext).also { instance = it }
            }
        }
    }

    /**
     * Lives as long as the singleton, and its work runs off the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    // 电池优化管理器
    private val batteryOptimizationManager by lazy {
        BatteryOptimizationManager(context)
    }

    // 自启动管理器
    private val autoStartManager by lazy {
        AutoStartManager(context)
    }

    /**
     * 初始化保活任务
     */
    fun initializeKeepAlive() {
        // Both checks run in order on one IO coroutine, and their results are not kept here.
        scope.launch {
            // 检查是否已经请求过电池优化豁免
            batteryOptimizationManager.isBatteryOptimizationIgnored()

            // 检查是否显示过自启动引导
            autoStartManager.isAutoStartCheckShown()
        }
    }
}
