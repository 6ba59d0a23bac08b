package com.belsaren.android.footprint.Manager

import android.util.Log

/**
 * 更新海平面气压和天气（异步）
 *
 * @param latitude 纬度
 * @param longitude 经度
 */
suspend fun SeaLevelPressureManager.updateSeaLevelPressure(latitude: Double, longitude: Double) {
    try {
        fetchCurrentWeather(latitude, longitude)
        // 成功后才更新三个变量
        lastLatitude = latitude
        lastLongitude = longitude
        lastUpdateTime = System.currentTimeMillis()
    } catch (e: Exception) {
        Log.e("SeaLevelPressureManager", "获取天气数据失败: ${e.message}")
    } finally {
        // Cleared on every exit so that a failed fetch never leaves isUpdating true.
        isUpdating = false
    }
}
