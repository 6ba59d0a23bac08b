/*
 * Removes or keeps a running session left behind in preferences, working on the IO dispatcher. It
 * proceeds only when a positive start time is stored and location tracking is not running. It then
 * looks up the stored session id and deletes the session when it has too little data. Whether the
 * session was deleted, kept, missing, or the lookup threw, the finally block switches to Main and
 * calls cleanupResidualSession.
 */
package com.belsaren.android.footprint.Manager

import android.content.Context
import app.prefs.PrefsStore
import com.belsaren.android.footprint.location.LocationManager2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 检查并清理残留的运动会话
 * 数据过少的残留会话会被删除，有效的会话保留
 * 注意：如果运动模式还在运行，则跳过清理
 */
suspend fun RealmModelManager.checkAndCleanupResidualRunningSession(context: Context) {
    withContext(Dispatchers.IO) {

        val prefsStore = PrefsStore.getSharedInstance()

        val startTime2 = prefsStore.runningStartTime
        val currentSessionId = prefsStore.currentRunningSessionId

        // A start time of zero or below means no session was recorded, so it returns without
        // touching preferences.
        if (startTime2 <= 0L) {
            return@withContext
        }

        // 运动模式仍在运行时跳过清理
        val locationManager = LocationManager2.getInstance(context)
        // This return comes before the try, so cleanupResidualSession is skipped and the live
        // session's stored state stays intact.
        if (locationManager.isRunning) {
            LocalLogManager.getInstance(context).writeLogAsync("RunningCleanup: \u68c0\u6d4b\u5230\u5f53\u524d\u8fd0\u52a8\u6a21\u5f0f\u6b63\u5728\u8fd0\u884c\u4e2d\uff0c\u8df3\u8fc7\u6e05\u7406")
            return@withContext
        }

        try {
            // 先检查该会话是否有效（是否有足够的记录）
            val running = getRunningSessionById(currentSessionId)
            if (running != null) {
                val dist = running.distance
                val count = running.dataCount
                val endTime = running.endTime

                // Either shortfall alone deletes the session. For example, 250.0 m with 8 points
                // is deleted, while 150.0 m with 12 points is kept.
                val isInvalid = dist < 100 || count < 10

                if (isInvalid) {
                    deleteRunningSession(currentSessionId)
                    LocalLogManager.getInstance(context).writeLogAsync("RunningCleanup: \u6b8b\u7559\u8bb0\u5f55\u6570\u636e\u8fc7\u5c11\uff0c\u5df2\u5220\u9664 (dist=${String.format("%.1f", dist)}m, count=$count)")

                } else {
                    // 该会话有效，保留记录
                    LocalLogManager.getInstance(context).writeLogAsync("RunningCleanup: \u68c0\u6d4b\u5230\u6709\u6548\u7684\u6b8b\u7559\u8fd0\u52a8\u8bb0\u5f55\uff0c\u5df2\u4f7f\u7528\u6700\u540e\u8bb0\u5f55\u65f6\u95f4\u5b58\u6863 (endTime=$endTime, dist=${String.format("%.1f", dist)}m)")
                }
            } else {
                // An id is stored but no record has that dataTime, so the mismatch is only logged.
                LocalLogManager.getInstance(context).writeLogAsync("RunningCleanup: \u68c0\u6d4b\u5230\u6b8b\u7559\u4f1a\u8bdd ID \u4f46\u6570\u636e\u5e93\u4e2d\u672a\u627e\u5230\u8bb0\u5f55 (id=$currentSessionId)")
            }

        } catch (e: Exception) {
            LocalLogManager.getInstance(context).writeLogAsync("RunningCleanup: \u5904\u7406\u6b8b\u7559\u8fd0\u52a8\u72b6\u6001\u8fc7\u7a0b\u4e2d\u51fa\u9519: ${e.message}")
        } finally {
            // 无论哪种情况，最后都清理保存中的状态
            withContext(Dispatchers.Main) {
                cleanupResidualSession(prefsStore, context)
            }
        }
    }
}
