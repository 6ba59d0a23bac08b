/*
 * Loads one date's track points from the provider and turns them into 24-hour distance and
 * altitude series plus day totals for the caller's Compose states. Several loops run over the same
 * point list. All derived states are written together at the end, while the raw list is published
 * right after loading.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.runtime.MutableState
import app.prefs.PrefsStore
import com.belsaren.android.footprint.data.TrackDataProvider
import com.belsaren.android.footprint.model.StepDataRealmModel
import kotlinx.datetime.LocalDate
import java.util.Calendar

internal suspend fun loadHourlyStats(
    visible: Boolean,
    trackDataProvider: TrackDataProvider,
    selectedLocalDate: LocalDate,
    isTodaySelected: Boolean,
    dailyRawPointsState: MutableState<List<StepDataRealmModel>>,
    hourlyDistanceState: MutableState<FloatArray>,
    hourlyAltitudeState: MutableState<FloatArray>,
    totalDistanceState: MutableState<Double>,
    totalPointsState: MutableState<Int>,
    maxAltitudeState: MutableState<Double>,
    totalHoursState: MutableState<Double>
) {
    // A hidden panel skips the load and leaves every state unchanged.
    if (!visible) return
    val year = selectedLocalDate.year
    val month = selectedLocalDate.monthNumber
    val day = selectedLocalDate.dayOfMonth
    val loaded = trackDataProvider.getDayTrackData(year, month, day)
    dailyRawPointsState.value = loaded
    val points = loaded.map {
        HourPoint(
            timeSec = it.dataTime,
            lat = it.latitude,
            lng = it.longitude,
            altitude = it.altitude
        )
    }

    val total = FloatArray(24) { 0f }
    // For today, hours after the current local hour count as future and end up zero in the
    // altitude series.
    val maxHour = if (isTodaySelected) Calendar.getInstance().get(Calendar.HOUR_OF_DAY) else 23
    // Seed for the altitude carry, so leading hours without data are not drawn at zero.
    val lastKnownAltitudeInitial = points.firstOrNull { it.altitude != 0.0 }?.altitude?.toFloat()
        ?: PrefsStore.sharedInstance.lastLocationAltitude2.toFloat()
    
    // 首先收集每小时的高度数据（不累加，取每小时的高度值）
    val hourlyAltitude = mutableMapOf<Int, Float>()
    points.forEach { point ->
        val timeSeconds = point.timeSec
        val timeMillis = timeSeconds * 1000
        val cal = Calendar.getInstance().apply { timeInMillis = timeMillis }
        val hour = cal.get(Calendar.HOUR_OF_DAY)
        if (hour in 0..23) {
            // 直接设置该小时的高度值（取最后一个点的高度）
            hourlyAltitude[hour] = point.altitude.toFloat()
        }
    }
    
    points.forEachIndexed { index, p ->
        if (index > 0) {
            val timeSecondsCurrent = p.timeSec
            val timeMillisCurrent = timeSecondsCurrent * 1000
            val calIndexCurrent = Calendar.getInstance().apply { timeInMillis = timeMillisCurrent }
            val hour = calIndexCurrent.get(Calendar.HOUR_OF_DAY)
            if (hour in 0..23) {
                // A segment counts toward the hour of its end point and is dropped at 10 km or
                // more, so points at 09:58 and 10:03 add to hour 10.
                val prev = points[index - 1]
                val d = haversineMeters(prev.lat, prev.lng, p.lat, p.lng)
                if (d < 10_000) {
                    total[hour] += d.toFloat()
                }
            }
        }
    }

    // 重新构建每小时高度数组：确保连续性，没有数据的小时使用上一个有效值
    val altitudes = FloatArray(24) { 0f }
    var carry = lastKnownAltitudeInitial
    for (h in 0..maxHour) {
        val current = hourlyAltitude[h]
        // Zero is treated as missing, so hour values [none, 120, 0, none] with seed 100 give 100,
        // 120, 120, 120.
        if (current != null && current != 0f) {
            carry = current
        }
        altitudes[h] = carry
    }
    // 未来小时置零
    for (h in (maxHour + 1)..23) {
        altitudes[h] = 0f
    }

    // 额外统计
    val nonZeroAltitudes = points.filter { it.altitude != 0.0 }
    val maxAltitude = if (nonZeroAltitudes.isNotEmpty()) {
        nonZeroAltitudes.maxOf { it.altitude }
    } else {
        // If all altitudes are 0, return 0.0 or fallback
        points.maxOfOrNull { it.altitude } ?: 0.0
    }

    var totalDistance = 0.0
    points.forEachIndexed { index, p ->
        if (index > 0) {
            val prev = points[index - 1]
            val d = haversineMeters(prev.lat, prev.lng, p.lat, p.lng)
            // Uses the same segments and the same 10 km filter as the hourly loop, so this matches
            // the hourly sum up to float rounding.
            if (d < 10_000) {
                totalDistance += d
            }
        }
    }

    val totalHours = if (points.isNotEmpty()) {
        val firstSeconds = points.first().timeSec
        val firstTimeMillis = firstSeconds.toLong() * 1000L
        val lastSeconds = points.last().timeSec
        val lastTimeMillis = lastSeconds.toLong() * 1000L
        (lastTimeMillis - firstTimeMillis) / (1000.0 * 3600.0)
    } else {
        0.0
    }

    hourlyDistanceState.value = total
    hourlyAltitudeState.value = altitudes
    totalDistanceState.value = totalDistance
    totalPointsState.value = points.size
    maxAltitudeState.value = maxAltitude
    totalHoursState.value = totalHours
}
