/*
 * Builds and posts a once-a-day notification summarizing the day's recorded locations.
 * checkAndSendDailySummary is the entry point: it checks the hour (21:00 or later), a preference
 * switch and a last-sent timestamp, then launches sendTodaySummary on an IO coroutine.
 * sendTodaySummary scans the recorder's points for count, distance, peak altitude and top speed.
 * It formats these into one text line, hands it to showDailySummaryNotification to post on its own
 * channel, and then stores the send time.
 */
package com.belsaren.android.footprint.Manager

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.belsaren.android.footprint.MainMapActivity
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.prefs.AppPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.belsaren.android.footprint.location.LocationDataRecorder
import app.prefs.PrefsStore

/**
 * 每日总结通知管理器
 */
object DailySummaryManager
{
    /**
     * 显示每日总结通知
     * @param context Android Context
     * @param summary 每日总结内容
     */
    fun showDailySummaryNotification(context: Context, summary: String)
    {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // 创建通知渠道（Android 8.0+）
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            // Creating a channel whose id already exists does not reset it, so this can run before
            // every notification. The id must match the one passed to the builder below.
            val channel = NotificationChannel(
                "daily_summary_channel",
                "每日轨迹总结",
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                description = "每日足迹总结通知"
            }
            notificationManager.createNotificationChannel(channel)
        }

        // 创建点击通知的PendingIntent
        val intent = Intent(context, MainMapActivity::class.java)
        // Request code 100 with FLAG_UPDATE_CURRENT reuses one PendingIntent slot. FLAG_IMMUTABLE
        // is required from Android 12 on.
        val pendingIntent = PendingIntent.getActivity(
            context,
            100,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // 使用 BigTextStyle 来更好地显示长文本
        val style = NotificationCompat.BigTextStyle()
            .bigText(summary)

        // 构建通知
        val notification = NotificationCompat.Builder(context, "daily_summary_channel")
            .setContentTitle("今日轨迹小结")
            .setContentText(summary)
            .setStyle(style)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()

        // The fixed id 2002 makes a later summary replace an earlier one that is still showing,
        // rather than stack beside it.
        notificationManager.notify(2002, notification)
    }

    /**
     * 检查并发送今日每日总结通知
     * @param context Android Context
     */
    fun checkAndSendDailySummary(context: Context)
    {
        try
        {
            val currentTime = java.util.Calendar.getInstance()
            // Uses device local time: at 20:59 the check returns, and from 21:00 until midnight it
            // proceeds.
            val hour = currentTime.get(java.util.Calendar.HOUR_OF_DAY)

            // 只在21:00之后执行
            if (hour < 21)
            {
                return
            }

            // 检查开关
            if (!AppPrefs.sharedInstance.enableDailySummaryNotification)
            {
                return
            }

            // 检查今日是否已发送
            val todayStart = java.util.Calendar.getInstance().apply {
                // Local midnight of today. A stored time earlier than this means no summary is
                // recorded as sent today.
                timeInMillis = System.currentTimeMillis()
                set(java.util.Calendar.HOUR_OF_DAY, 0)
                set(java.util.Calendar.MINUTE, 0)
                set(java.util.Calendar.SECOND, 0)
                set(java.util.Calendar.MILLISECOND, 0)
            }.timeInMillis

            if (AppPrefs.sharedInstance.lastDailySummaryNotificationTime < todayStart)
            {
                // 异步生成每日总结
                CoroutineScope(Dispatchers.IO).launch {
                    // Fire-and-forget: the caller returns before the summary is built. Failures
                    // inside are logged by sendTodaySummary, not by the catch below.
                    sendTodaySummary(context)
                }
            }
        }
        catch (e: Exception)
        {
            LocalLogManager.getInstance(context).writeLogAsync("DailySummaryManager: 检查日报发送失败 - ${e.message}")
        }
    }

    /**
     * 汇总今日的点数、里程、最高海拔与最快速度并发送通知
     */
    suspend fun sendTodaySummary(context: Context) {
        try {
            val recorder = LocationDataRecorder.getInstance(context)
            val locations = recorder.getLocationsNow()

            // On an empty list nothing is posted, the timestamp is not updated and nothing is
            // logged, so a later check can try again.
            if (locations.isNotEmpty()) {
                val count = locations.size
                var totalDistance = 0.0
                // Starts at negative infinity so any real altitude, even below sea level, replaces
                // it.
                var maxAltitude = Double.NEGATIVE_INFINITY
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
                        // Distance in metres between consecutive points. For example, steps of 300
                        // m, then a 2500 m gap, then 400 m give a total of 700 m.
                        val distance = locations[i - 1].distanceTo(loc)
                        // Jumps of 1 km or more between consecutive points are not counted
                        if (distance < 1000) {
                            totalDistance += distance
                        }
                    }
                }

                // For example, 1500 m shows as 1.50 km and 850.4 m as 850 m. Formatting uses the
                // default locale.
                val distanceText = if (totalDistance >= 1000) {
                    String.format("%.2f公里", totalDistance / 1000)
                } else {
                    String.format("%.0f米", totalDistance)
                }

                // Speed is in m/s, so multiplying by 3.6 gives km/h: 5 m/s shows as 18.0.
                val summary = "今日记录：${count}个点，里程：$distanceText，最高海拔：${String.format("%.1f", maxAltitude)}米，最快速度：${String.format("%.1f", maxSpeed * 3.6)}km/h"

                showDailySummaryNotification(context, summary)

                val prefs = PrefsStore.sharedInstance
                // Recorded only after the notification has been posted.
                prefs.lastDailySummaryNotificationTime = System.currentTimeMillis()

                LocalLogManager.getInstance(context).writeLogAsync("DailySummaryManager: 已发送每日日报通知")
            }

        } catch (e: Exception) {
            LocalLogManager.getInstance(context).writeLogAsync("DailySummaryManager: 发送日报失败 - ${e.message}")
        }
    }
}
