package com.belsaren.android.footprint.location

import android.content.Context

class SystemLocationManager private constructor(private val context: Context) {

    companion object {
        // 单例实例
        @Volatile
        private var instance: SystemLocationManager? = null

        /**
         * Lazily creates one instance; the lock and volatile field keep concurrent first calls
         * from building two.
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
