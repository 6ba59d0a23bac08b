package com.belsaren.android.footprint.Manager

import android.content.Context

/**
 * 海平面气压管理器
 * 负责获取和管理当前的海平面气压和天气状况
 */
class SeaLevelPressureManager private constructor(private val context: Context) {

    companion object {
        @Volatile
        private var instance: SeaLevelPressureManager? = null

        fun getInstance(context: Context): SeaLevelPressureManager {
            // Double-checked locking. @Volatile makes the published instance visible to other
            // threads. Keeping only the application context avoids holding an Activity.
            return instance ?: synchronized(this) {
                instance ?: SeaLevelPressureManager(context.applicationContext).also { instance = it }
            }
        }
    }
}
