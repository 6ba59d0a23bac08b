/*
 * Parses city data only when the manager reports that parsing is needed. It times the incremental
 * parse in wall-clock milliseconds and logs the duration. Failures go to both the local log and
 * Logcat and never reach the caller.
 */
package com.belsaren.android.footprint

import android.util.Log
import com.belsaren.android.footprint.Manager.CityDataManager
import com.belsaren.android.footprint.Manager.performIncrementalParsing
import com.belsaren.android.footprint.Manager.LocalLogManager

/**
 * AppLifecycleObserver内部扩展函数
 */

// 初始化城市数据
internal suspend fun AppLifecycleObserver.initializeCityData() {
    try {
        val manager = CityDataManager.getInstance(app)
        // 检查是否需要解析
        if (!manager.needsParsing()) {
            return  // 已经解析过，直接返回
        }

        // 开始解析城市数据
        val startTime = System.currentTimeMillis()
        // If this throws, no duration is logged; the catch records the exception message instead.
        manager.performIncrementalParsing()
        val endTime = System.currentTimeMillis()

        // 记录解析完成日志
        LocalLogManager.getInstance(app).writeLogAsync("城市数据解析完成，耗时: ${endTime - startTime}ms")
    } catch (e: Exception) {
        // 记录详细错误日志用于调试
        LocalLogManager.getInstance(app).writeLogAsync("城市数据解析失败: ${e.message}")

        // 记录错误但不影响应用启动
        // 输出错误到日志以便调试
        Log.e("MyApplication", "Error initializing city data: ${e.message}", e)
    }
}
