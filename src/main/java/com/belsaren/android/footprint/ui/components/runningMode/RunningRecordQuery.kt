package com.belsaren.android.footprint.ui.components.runningMode

import android.content.Context
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.data.TrackDataProvider
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The running run's points so far: (point count, distance in metres, calories in kcal), or null
 * without a start time. startTime is the run start in epoch seconds (milliseconds are accepted);
 * pauseTime is only used when startTime is missing.
 */
internal suspend fun queryRoutineRunRecord(context: Context, pauseTime: Long, startTime: Long): Triple<Int, Double, Double>? {
    val rawStart = if (startTime > 0) startTime else pauseTime
    if (rawStart <= 0) return null
    val startSec = if (rawStart > 100_000_000_000L) rawStart / 1000 else rawStart
    val endSec = System.currentTimeMillis() / 1000
    val manager = RealmModelManager.getInstance(context)
    // A run of today is still in the recorder's day file: TrackDataProvider reads it (older days from Realm).
    val points = TrackDataProvider.getInstance(context).getRunningSessionTrackData(startSec, endSec).sortedBy { it.dataTime }
    var meters = 0.0
    for (i in 1 until points.size) {
        val segment = manager.calculateDistance(
            points[i - 1].latitude, points[i - 1].longitude, points[i].latitude, points[i].longitude
        )
        // Jumps of 10 km or more are ignored, as in updateRunningData.
        if (segment < 10000) meters += segment
    }
    // About 1.036 kcal per kg per km, for a 60 kg runner.
    val calories = meters / 1000.0 * 60.0 * 1.036
    return Triple(points.size, meters, calories)
}

/**
 * Running-mode flags shared between the running views and the floating window.
 */
object SettingsProvider {
    data class RunningModeSetting(val isRoutineRunning: Boolean = false)

    private val runningModeSetting = MutableStateFlow(RunningModeSetting())
    val runningMode: StateFlow<RunningModeSetting> = runningModeSetting.asStateFlow()

    fun updateRunningModeSetting(context: Context, update: (RunningModeSetting) -> RunningModeSetting) {
        runningModeSetting.value = update(runningModeSetting.value)
    }
}
