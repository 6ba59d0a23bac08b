package com.belsaren.android.footprint.location

import android.content.Context

/**
 * Single process-wide instance, created lazily on the first getInstance call.
 */
class FootprintTencentLocationManager private constructor(val context: Context) {

    companion object {
        // 单例实例
        @Volatile
        private var INSTANCE: FootprintTencentLocationManager? = null
        
        /**
         * 获取单例实例
         * 
         * @param context 上下文
         * @return 腾讯定位管理器实例
         */
        fun getInstance(context: Context): FootprintTencentLocationManager {
            return INSTANCE ?: synchronized(this) {
                // Second null check inside the lock so two racing callers cannot both construct;
                // the application context avoids holding an Activity.
                INSTANCE ?: FootprintTencentLocationManager(context.applicationContext).also { INSTANCE = it }
            }
        }
    }
}
