/*
 * Recomputes lifetime stats and, only when they differ from the cached Triple, writes the three
 * values into AppPrefs and then hands the fresh result to notifyLifetimeDataStats on the main
 * dispatcher.
 */
package com.belsaren.android.footprint.Manager

import com.belsaren.android.footprint.prefs.AppPrefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 从数据库查询结果更新缓存数据
 *
 */
suspend fun RealmModelManager.updateLifetimeStatsCache(cachedResult: Triple<Long, Double, Long>, onDataUpdated: ((Triple<Long, Double, Long>) -> Unit)) {
    try {
        // 重新计算数据
        val freshResult = computeLifetimeDataStats()

        // 如果数据有变化，更新缓存
        if (freshResult != cachedResult) {
            // Triple compares element by element, so an unchanged count, distance and day total
            // skips both the writes and the callback.
            AppPrefs.sharedInstance.dataCacheTotalTrackPoints = freshResult.first
            AppPrefs.sharedInstance.dataCacheTotalDistance = freshResult.second
            AppPrefs.sharedInstance.dataCacheTotalDays = freshResult.third

            println("LifetimeStats: Updated AppPrefs cache - TrackPoints: ${freshResult.first}, Distance: ${freshResult.second}, Days: ${freshResult.third}")

            // 在主线程回调更新
            withContext(Dispatchers.Main) {
                notifyLifetimeDataStats(onDataUpdated, freshResult)
            }
        }
    } catch (e: Exception) {
        // When recomputation fails, the error is only logged, AppPrefs keeps its old values and
        // onDataUpdated is not called.
        println("LifetimeStats: Failed to update cache from database: ${e.message}")
    }
}
