/*
 * Keeps one GeofenceServiceManager per process, built from the application context so that no
 * Activity is retained.
 */
package com.belsaren.android.footprint.geofence

import android.content.Context

/**
 * 地理围栏服务管理类
 * 提供地理围栏服务的单例访问点
 */
class GeofenceServiceManager private constructor(private val applicationContext: Context) {

    companion object {
        @Volatile
        private var instance: GeofenceServiceManager? = null

        /**
         * 获取 GeofenceServiceManager 单例实例
         * @param context 应用上下文
         * @return GeofenceServiceManager 实例
         */
        fun getInstance(context: Context): GeofenceServiceManager {
            // Double-checked locking: the volatile read skips the lock once the instance is set,
            // and the second null check stops two threads from both constructing one.
            return instance ?: synchronized(this) {
                instance ?: GeofenceServiceManager(context.applicationContext).also { instance = it }
            }
        }
    }
}
