package com.belsaren.android.footprint.location

import android.content.Context

/**
 * Single process-wide instance; getInstance is the only way to construct it.
 */
class FusedLocationManager private constructor(private val context: Context) {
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
            return INSTANCE ?: synchronized(this) {
                // Rechecked under the lock; storing the application context keeps the singleton
                // from retaining a shorter-lived context.
                INSTANCE ?: FusedLocationManager(context.applicationContext).also { INSTANCE = it }
            }
        }
    }
}
