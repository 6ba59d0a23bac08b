package com.belsaren.android.footprint.Manager

import android.content.Context
import com.belsaren.android.footprint.location.LocationDataRecorder
import app.prefs.PrefsStore

object DailySummaryManager {

    suspend fun checkAndSendDailySummary(context: Context) {
        try {
            val recorder = LocationDataRecorder.getInstance(context)
            val locations = recorder.getLocationsNow()

            // With no points, no notification is sent and the last-sent time is left unchanged.
            if (locations.isNotEmpty()) {
                val count = locations.size
                var totalDistance = 0.0
                // Starts at 0, so if every point is below sea level the reported altitude stays
                // 0.0.
                var maxAltitude = 0.0
                var maxSpeed = 0f

                for (i in locations.indices) {
                    val loc = locations[i]

                    if (loc.altitude > maxAltitude) {
                        maxAltitude = loc.altitude
                    }
                    if (loc.speed > maxSpeed) {
                        maxSpeed = loc.speed
                    }

                    if (i > 0) {
                        val distance = locations[i - 1].distanceTo(loc)
                        // Jumps of 1 km or more between consecutive points are not counted
                        if (distance < 1000) {
                            totalDistance += distance
                        }
                    }
                }

                // Totals of 1000 m or more switch to kilometres with two decimals: 1500 m shows as
                // 1.50公里, while 850 m shows as 850米.
                val distanceText = if (totalDistance >= 1000) {
                    String.format("%.2f公里", totalDistance / 1000)
                } else {
                    String.format("%.0f米", totalDistance)
                }

                // Location speed is in m/s, so multiplying by 3.6 gives km/h; 5 m/s shows as
                // 18.0km/h.
                val summary = "今日记录：${count}个点，里程：$distanceText，最高海拔：${String.format("%.1f", maxAltitude)}米，最快速度：${String.format("%.1f", maxSpeed * 3.6)}km/h"

                showDailySummaryNotification(context, summary)

                val prefs = PrefsStore.sharedInstance
                prefs.lastDailySummaryNotificationTime = System.currentTimeMillis()

                Logger2.getInstance(context).e("DailySummaryManager: 已发送每日日报通知")
            }

        } catch (e: Exception) {
            // Failures are only logged, so callers never see an exception.
            Logger2.getInstance(context).e("DailySummaryManager: 发送日报失败 - ${e.message}")
        }
    }
}
