package com.belsaren.android.footprint.Manager

import android.content.Context

/**
 * 收藏地点管理器
 */
class FavoritePlaceManager private constructor(context: Context) {

    companion object {
        private var instance: FavoritePlaceManager? = null

        // 单例模式
        fun getInstance(context: Context): FavoritePlaceManager {
            return instance ?: synchronized(this) {
                // Keeps only the application context, so an Activity passed in is never retained.
                // Contexts passed on later calls are ignored.
                instance ?: FavoritePlaceManager(context.applicationContext).also { instance = it }
            }
        }
    }
}
