/*
 * Turns the track points recorded between a session's start and end times into summary figures in
 * one pass: summed segment distance, peak speed, peak altitude and mean altitude. Depending on
 * distance and point count, the session record is either deleted or updated. The matching teardown
 * then runs on the main dispatcher.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import android.content.Context
import app.mapscreen.MapScreenState
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.Manager.deleteRunningSession
import com.belsaren.android.footprint.Manager.updateRunningSession
import com.belsaren.android.footprint.data.TrackDataProvider
import com.belsaren.android.footprint.location.LocationDataRecorder
import com.belsaren.android.footprint.location.LocationManager2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 保存运动会话：计算统计，低于阈值则删除记录并走 [stopRunningTooShort]，否则更新会话并走 [stopRunningFinished]。
 */
internal suspend fun saveRunningSession(
    trackDataProvider: TrackDataProvider,
    startTime: Long,
    endTime: Long,
    runningSessionId: Long,
    state: MapScreenState,
    locationDataRecorder: LocationDataRecorder,
    locationManager: LocationManager2,
    context: Context
) {
    // Distance depends on the order returned here, since each point is paired with the one before
    // it.
    val positionList = trackDataProvider.getRunningSessionTrackData(startTime, endTime)
    val pointCount = positionList.size

    var totalDistance = 0.0
    // Starting at 0 means a session whose speeds are all zero or negative reports 0 km/h.
    var maxSpeedKmh = 0.0
    // Starts at negative infinity so any finite first altitude replaces it, negative ones
    // included.
    var maxAltitude = Double.NEGATIVE_INFINITY
    var altitudeSum = 0.0
    var altitudeCount = 0
    positionList.forEachIndexed { index, model ->
        if (index > 0) {
            val previous = positionList[index - 1]
            val segment = haversineMeters(previous.latitude, previous.longitude, model.latitude, model.longitude)
            // 忽略超过 10 km 的跳点
            if (segment < 10000.0) {
                totalDistance += segment
            }
        }
        // m/s 转 km/h
        val speedKmh = model.speed * 3.6
        if (speedKmh > maxSpeedKmh) {
            maxSpeedKmh = speedKmh
        }
        if (model.altitude > maxAltitude) {
            maxAltitude = model.altitude
        }
        altitudeSum += model.altitude
        altitudeCount++
    }
    // Still infinite only when no point raised it, such as with an empty list, so the stored peak
    // falls back to 0.
    if (maxAltitude == Double.NEGATIVE_INFINITY) {
        maxAltitude = 0.0
    }
    // altitudeCount always equals pointCount, so this is the plain mean; the zero branch only
    // covers an empty list.
    val avgAltitude = if (altitudeCount > 0) altitudeSum / altitudeCount else 0.0

    // 距离或轨迹点数量不足，说明无意义，删除记录
    if (totalDistance < 100 || pointCount < 10) {
        RealmModelManager.getInstance().deleteRunningSession(runningSessionId)
        println("Running session deleted (insufficient data): id=$runningSessionId, distance=$totalDistance, count=$pointCount")
        // 切换到主线程执行 Toast 和 UI 更新
        withContext(Dispatchers.Main) {
            stopRunningTooShort(state, locationDataRecorder, locationManager, context)
        }
        return
    }

    // 更新运动会话到 Realm
    RealmModelManager.getInstance().updateRunningSession(
        sessionId = runningSessionId,
        endTime = endTime,
        distance = totalDistance,
        pointCount = pointCount,
        maxSpeed = maxSpeedKmh,
        maxAltitude = maxAltitude,
        avgAltitude = avgAltitude
    )

    println("Running session saved: id=$runningSessionId, distance=$totalDistance, count=$pointCount, maxSpeed=$maxSpeedKmh")

    // 切换到主线程执行正常结束后处理
    withContext(Dispatchers.Main) {
        stopRunningFinished(state, locationDataRecorder, locationManager, context)
    }
}
