/*
 * Asks LocationDataRecorder to save all of its locations, logging any exception to Logcat only,
 * without the stack trace.
 */
package com.belsaren.android.footprint

import android.util.Log
import com.belsaren.android.footprint.location.LocationDataRecorder

/**
 * AppLifecycleObserver内部扩展函数
 */

// 迁移位置数据
internal fun AppLifecycleObserver.migrateLocationData() {
    // Failures stay inside this function, so the caller keeps running.
    try {
        // 获取LocationDataRecorder实例
        val recorder = LocationDataRecorder.getInstance(app)
        // 调用saveAllLocations方法保存所有位置数据
         recorder.saveAllLocations()
    } catch (e: Exception) {
        // 记录错误但不影响应用启动
        Log.e("MyApplication", "Error saving location data: ${e.message}")
    }
}
