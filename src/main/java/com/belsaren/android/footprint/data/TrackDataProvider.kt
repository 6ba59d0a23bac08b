package com.belsaren.android.footprint.data

import android.content.Context
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.model.StepDataRealmModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import app.prefs.PrefsStore
import track.TrackPoint

/**
 * Track data access layer.
 */
class TrackDataProvider(context: Context) {

    private val realmManager: RealmModelManager
        get() = TODO()

    data class TrackDetailedStats(
        val count: Int,
        val distance: Double,
        val avgSpeed: Double = 0.0,
        val maxSpeed: Double = 0.0
    )

    data class LifetimeStats(
        val totalCount: Long,
        val totalDistance: Double,
        val dbCount: Long,
        val todayCount: Int,
        val totalDays: Long = 0,
        val maxSpeed: Double = 0.0
    )

    suspend fun getTodayStats(): TrackDetailedStats = TODO()
    suspend fun getTodayTrack(): List<TrackPoint> = TODO()

    /** Per-year point counts, with today's points added to the current year, sorted by year. */
    suspend fun getAllYearStats(): List<Pair<String, Int>> = withContext(Dispatchers.IO) {
        val yearStats = realmManager.getYearlyPointCounts().toMutableList()
        val todayCount = getTodayStats().count
        if (todayCount > 0) {
            // The year comes from the device's current time zone, so near midnight on New Year it
            // can differ from UTC.
            val currentYear = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).year.toString()
            val index = yearStats.indexOfFirst { it.first == currentYear }
            if (index != -1) {
                val existing = yearStats[index]
                yearStats[index] = existing.first to existing.second + todayCount
            } else {
                yearStats.add(currentYear to todayCount)
            }
        }
        // The sort compares year strings, which matches numeric order only while every year has
        // four digits.
        yearStats.sortedBy { it.first }
    }

    data class CustomRangeTrackResult(
        val groupedPoints: Map<String, List<TrackPoint>>,
        val groupedSegments: Map<String, List<List<TrackPoint>>>,
        val stats: TrackDetailedStats,
        val rawStepData: List<StepDataRealmModel>
    )

    suspend fun getCustomRangeTrackGroupedByDay(startTime: Long, endTime: Long): Map<String, List<TrackPoint>> =
        withContext(Dispatchers.IO) {
            /**
             * Arguments may come in either order; the smaller one is taken as the start.
             */
            val rangeStart = minOf(startTime, endTime)
            // Extend the end to the last second of its day
            val rangeEnd = maxOf(startTime, endTime) + 86399L
            val stepData = realmManager.getStepDataByTimeRange(rangeStart, rangeEnd)
            val result = groupPointsByDay(stepData).toMutableMap()
            if (!rangeIncludesToday(rangeStart, rangeEnd)) {
                return@withContext result
            }
            // Today's entry is replaced by the live track
            val todayKey = todayDateKey()
            val todayTrack = getTodayTrack()
            /**
             * An empty live track leaves the stored entry for today in place rather than clearing
             * it.
             */
            if (todayTrack.isNotEmpty()) {
                result[todayKey] = todayTrack
            }
            result
        }

    suspend fun getCustomRangeTrackGroupedByDayWithSegments(
        startTime: Long,
        endTime: Long
    ): Map<String, List<List<TrackPoint>>> = withContext(Dispatchers.IO) {
        val rangeStart = minOf(startTime, endTime)
        // Extend the end to the last second of its day
        val rangeEnd = maxOf(startTime, endTime) + 86399L
        val stepData = realmManager.getStepDataByTimeRange(rangeStart, rangeEnd)
        // The threshold is read once so stored days and today's live track are split the same way.
        val splitThreshold = PrefsStore.getSharedInstance().getTrackSegmentThreshold()
        val result = groupSegmentsByDay(stepData, splitThreshold).toMutableMap()
        if (!rangeIncludesToday(rangeStart, rangeEnd)) {
            return@withContext result
        }
        // Today's entry is replaced by the live track
        val todayKey = todayDateKey()
        val todayTrack = getTodayTrack()
        if (todayTrack.isNotEmpty()) {
            result[todayKey] = splitIntoSegments(todayTrack, splitThreshold)
        }
        result
    }

    private fun groupPointsByDay(stepData: Map<String, List<StepDataRealmModel>>): Map<String, List<TrackPoint>> = TODO()
    private fun groupSegmentsByDay(
        stepData: Map<String, List<StepDataRealmModel>>,
        splitThreshold: Double
    ): Map<String, List<List<TrackPoint>>> = TODO()
    private fun todayDateKey(): String = TODO()
    private fun rangeIncludesToday(startTime: Long, endTime: Long): Boolean = TODO()
    fun splitIntoSegments(points: List<TrackPoint>, splitThreshold: Double): List<List<TrackPoint>> = TODO()

    companion object {
        // Volatile makes an instance set on one thread visible to readers that skip the lock.
        @Volatile
        private var instance: TrackDataProvider? = null
        fun getInstance(context: Context): TrackDataProvider {
            return instance ?: synchronized(this) {
                // Double-checked locking: the second null check stops two threads that both passed
                // the first check from each creating an instance. Keeping the application context
                // means no Activity is held for the app's lifetime.
                instance ?: TrackDataProvider(context.applicationContext).also { instance = it }
            }
        }
    }
}
