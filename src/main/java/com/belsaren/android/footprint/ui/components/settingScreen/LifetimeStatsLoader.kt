/*
 * Fills lifetime track statistics into Compose state in two stages. The realm manager first
 * returns three cached totals, which are written at once, and later calls back with newer totals,
 * which updateStats writes into the same three holders. isLoading is cleared after the first stage
 * or on failure.
 */
package com.belsaren.android.footprint.ui.components.settingScreen

import android.content.Context

import androidx.compose.runtime.MutableState

import com.belsaren.android.footprint.data.TrackDataProvider

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Returns as soon as the child coroutine is launched, so the caller's scope owns the load and
 * cancelling that scope stops it.
 */
internal suspend fun CoroutineScope.loadLifetimeStats(
    context: Context,
    totalTrackPoints: MutableState<Long>,
    totalDistance: MutableState<Double>,
    totalDays: MutableState<Long>,
    isLoading: MutableState<Boolean>
) {
    launch {
        try {
            val dataProvider = TrackDataProvider.getInstance(context)
            // 先返回缓存的统计，数据库统计更新后通过回调刷新
            val (cachedPoints, cachedDistance, cachedDays) = dataProvider.realmManager.getLifetimeDataStats { (points, distance, days) ->
                updateStats(totalTrackPoints, totalDistance, totalDays, points, distance, days)
            }

            // 立即更新 UI（显示缓存数据）
            totalTrackPoints.value = cachedPoints
            totalDistance.value = cachedDistance
            totalDays.value = cachedDays
            // Loading ends after the cache stage, so any later callback changes the numbers while
            // isLoading is already false.
            isLoading.value = false
            println("MemberInfoCard: Initial stats from cache - TrackPoints: $cachedPoints, Distance: $cachedDistance, Days: $cachedDays")
        } catch (e: Exception) {
            println("Failed to load lifetime stats: ${e.message}")
            isLoading.value = false
        }
    }
}

/**
 * Writes all three counters together, so a callback never leaves points, distance and days from
 * different stages.
 */
private fun updateStats(
    totalTrackPoints: MutableState<Long>,
    totalDistance: MutableState<Double>,
    totalDays: MutableState<Long>,
    trackPoints: Long,
    distance: Double,
    days: Long
) {
    totalTrackPoints.value = trackPoints
    totalDistance.value = distance
    totalDays.value = days
    println("MemberInfoCard: Stats updated from database - TrackPoints: $trackPoints, Distance: $distance, Days: $days")
}
