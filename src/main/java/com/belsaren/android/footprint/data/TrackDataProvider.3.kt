package com.belsaren.android.footprint.data

import android.content.Context
import android.location.Location
import android.os.Build
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.location.LocationDataRecorder
import com.belsaren.android.footprint.model.StepDataRealmModel
import h1.TrackPoint
import app.prefs.PrefsStore
import java.util.Calendar
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toLocalDateTime

class TrackDataProvider(context: Context) {

    suspend fun getTodayTrack(): List<TrackPoint> = withContext(Dispatchers.IO) {
        toPoints(getTodayTrackData())
    }

    suspend fun getTodayTrackData(): List<StepDataRealmModel> = withContext(Dispatchers.IO) {
        val zone = TimeZone.currentSystemDefault()
        val startSec = Clock.System.now().toLocalDateTime(zone).date.atStartOfDayIn(zone).epochSeconds
        // The window runs from local midnight for a fixed 86,400 seconds.
        realmManager.getRunningTrackPoints(startSec, startSec + 24 * 60 * 60)
    }

    suspend fun getRunningSessionTrack(startSec: Long, endSec: Long): List<TrackPoint> {
        // Sessions that started today are still held by the live recorder
        return if (isSameDayAsNow(startSec)) {
            // A session that started today is read from the live recorder, not from stored rows.
            locationRecorder.getRunningTrackPoints(startSec, endSec)
        } else {
            toPoints(realmManager.getRunningTrackPoints(startSec, endSec))
        }
    }

    suspend fun getRunningSessionTrackData(startSec: Long, endSec: Long): List<StepDataRealmModel> {
        if (!isSameDayAsNow(startSec)) {
            return realmManager.getRunningTrackPoints(startSec, endSec)
        }
        // The recorder takes milliseconds, so the start is scaled up here and the filter below
        // compares in seconds.
        val locations = locationRecorder.getLocationsSince(1000 * startSec)
        return locations
            .filter {
                // Integer division drops the millisecond part, so 1,999 ms counts as second 1 and
                // both bounds are inclusive.
                val timeSec = it.time / 1000
                startSec <= timeSec && timeSec <= endSec
            }
            .map { locationToStepData(it) }
    }

    suspend fun getYesterdayTrack(): List<TrackPoint> = withContext(Dispatchers.Default) {
        val zone = TimeZone.currentSystemDefault()
        val todayStart = Clock.System.now().toLocalDateTime(zone).date.atStartOfDayIn(zone).epochSeconds
        // The window is the 86,400 seconds that end at today's local midnight.
        toPoints(realmManager.getRunningTrackPoints(todayStart - 24 * 60 * 60, todayStart))
    }

    suspend fun getDayTrackData(year: Int, month: Int, day: Int): List<StepDataRealmModel> =
        withContext(Dispatchers.IO) {
            val startSec = LocalDate(year, month, day).atStartOfDayIn(TimeZone.currentSystemDefault()).epochSeconds
            realmManager.getRunningTrackPoints(startSec, startSec + 24 * 60 * 60)
        }

    suspend fun getDayDataCount(year: Int, month: Int, day: Int): Int = withContext(Dispatchers.IO) {
        getDayTrackData(year, month, day).size
    }

    suspend fun getTodayStats(): Double = withContext(Dispatchers.IO) {
        calculateDistance(toPoints(getTodayTrackData()))
    }

    suspend fun getYesterdayStats(): Double = withContext(Dispatchers.IO) {
        calculateDistance(getYesterdayTrack())
    }

    suspend fun getLifetimeTrackAll(): List<TrackPoint> = withContext(Dispatchers.IO) {
        // Lifetime means everything from epoch second 0 up to now.
        toPoints(realmManager.getRunningTrackPoints(0L, Clock.System.now().epochSeconds))
    }

    suspend fun getLifetimeStats(): Double = withContext(Dispatchers.IO) {
        calculateDistance(getLifetimeTrackAll())
    }

    suspend fun getLifetimeOverviewTrack(): List<List<TrackPoint>> = withContext(Dispatchers.IO) {
        // The threshold is compared against haversine output, so it is in metres.
        val threshold = PrefsStore.getSharedInstance().getMapDrawLineDistanceFilter()
        splitSegments(getLifetimeTrackAll(), threshold)
    }

    suspend fun getAllYearStats(): Map<Int, Double> = withContext(Dispatchers.IO) {
        realmManager.getRunningTrackPoints(0L, Clock.System.now().epochSeconds)
            .groupBy { it.year }
            .mapValues { (_, v) -> calculateDistance(toPoints(v)) }
    }

    suspend fun getYearlyMonthStats(): Map<Int, Double> = withContext(Dispatchers.IO) {
        val zone = TimeZone.currentSystemDefault()
        val now = Clock.System.now()
        val startSec = LocalDate(now.toLocalDateTime(zone).year, 1, 1).atStartOfDayIn(zone).epochSeconds
        realmManager.getRunningTrackPoints(startSec, now.epochSeconds)
            .groupBy { Instant.fromEpochSeconds(it.dataTime).toLocalDateTime(zone).monthNumber }
            .mapValues { (_, v) -> calculateDistance(toPoints(v)) }
    }

    suspend fun getRecentMonthTrackData(): List<StepDataRealmModel> = withContext(Dispatchers.IO) {
        val nowSec = Clock.System.now().epochSeconds
        // 30 days is 2,592,000 seconds back from now.
        realmManager.getRunningTrackPoints(nowSec - 30 * 24 * 60 * 60, nowSec)
    }

    suspend fun getRecentMonthDailyStats(): Map<Int, Double> = withContext(Dispatchers.IO) {
        getRecentMonthTrackData()
            .groupBy { it.dayOfThisyear }
            .mapValues { (_, v) -> calculateDistance(toPoints(v)) }
    }

    suspend fun getRecentYearTrackData(): List<StepDataRealmModel> = withContext(Dispatchers.IO) {
        val nowSec = Clock.System.now().epochSeconds
        realmManager.getRunningTrackPoints(nowSec - 365L * 24 * 60 * 60, nowSec)
    }

    suspend fun getWeekTrackGroupedByDayWithSegments(): Map<Int, List<List<TrackPoint>>> =
        withContext(Dispatchers.IO) {
            val nowSec = Clock.System.now().epochSeconds
            val grouped = realmManager.getRunningTrackPoints(nowSec - 7 * 24 * 60 * 60, nowSec)
                .groupBy { it.dayOfThisyear }
            splitSegmentsByKey(grouped, PrefsStore.getSharedInstance().getMapDrawLineDistanceFilter())
        }

    suspend fun getCustomRangeTrackGroupedByDayWithSegments(
        startSec: Long,
        endSec: Long
    ): Map<Int, List<List<TrackPoint>>> = withContext(Dispatchers.IO) {
        val grouped = realmManager.getRunningTrackPoints(startSec, endSec).groupBy { it.dayOfThisyear }
        splitSegmentsByKey(grouped, PrefsStore.getSharedInstance().getMapDrawLineDistanceFilter())
    }

    suspend fun loadWeekTrackBundle(): Pair<Map<Int, List<TrackPoint>>, Map<Int, List<List<TrackPoint>>>> =
        withContext(Dispatchers.IO) {
            val nowSec = Clock.System.now().epochSeconds
            val grouped = realmManager.getRunningTrackPoints(nowSec - 7 * 24 * 60 * 60, nowSec)
                .groupBy { it.dayOfThisyear }
            val threshold = PrefsStore.getSharedInstance().getMapDrawLineDistanceFilter()
            // Both maps come from the same query result, so the flat points and the segments cover
            // the same days.
            Pair(mapToPoints(grouped), splitSegmentsByKey(grouped, threshold))
        }

    suspend fun loadCustomRangeTrackBundle(
        startSec: Long,
        endSec: Long
    ): Pair<Map<Int, List<TrackPoint>>, Map<Int, List<List<TrackPoint>>>> = withContext(Dispatchers.IO) {
        val grouped = realmManager.getRunningTrackPoints(startSec, endSec).groupBy { it.dayOfThisyear }
        val threshold = PrefsStore.getSharedInstance().getMapDrawLineDistanceFilter()
        Pair(mapToPoints(grouped), splitSegmentsByKey(grouped, threshold))
    }

    companion object {
        fun toPoints(list: List<StepDataRealmModel>): List<TrackPoint> {
            return list.map { TrackPoint.fromLngLat(it.longitude, it.latitude) }
        }

        fun mapToPoints(map: Map<Int, List<StepDataRealmModel>>): Map<Int, List<TrackPoint>> {
            return map.mapValues { toPoints(it.value) }
        }

        fun haversineDistance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
            // Mean Earth radius in metres, so every distance returned is in metres.
            val r = 6371000.0
            val dLat = Math.toRadians(lat2 - lat1)
            val dLng = Math.toRadians(lng2 - lng1)
            val a = sin(dLat / 2) * sin(dLat / 2) +
                    cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) *
                    sin(dLng / 2) * sin(dLng / 2)
            // c is the central angle in radians. One degree of latitude gives about 6371000 ×
            // 0.017453 ≈ 111,195 m.
            val c = 2 * atan2(sqrt(a), sqrt(1 - a))
            return r * c
        }

        fun calculateDistance(points: List<TrackPoint>): Double {
            // An empty or single-point list has no legs, so it gives 0.
            if (points.size < 2) return 0.0
            var total = 0.0
            // Only consecutive legs are summed, so the result depends on the list order.
            for (i in 1 until points.size) {
                val d = haversineDistance(
                    points[i - 1].latitude, points[i - 1].longitude,
                    points[i].latitude, points[i].longitude
                )
                // Jumps longer than 10 km are treated as gaps, not travelled distance
                if (d <= 10_000.0) total += d
            }
            return total
        }

        fun isSameDayAsNow(startSec: Long): Boolean {
            val today = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
            val target = Instant.fromEpochSeconds(startSec).toLocalDateTime(TimeZone.currentSystemDefault())
            // Only the calendar dates in the system zone are compared, not the times.
            return today.date == target.date
        }

        fun todayDateString(): String {
            val ld = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
            // Month and day are padded to two digits, so month 3 and day 7 print as 03 and 07.
            return "${ld.year}-${ld.monthNumber.toString().padStart(2, '0')}-${ld.dayOfMonth.toString().padStart(2, '0')}"
        }

        fun locationToStepData(loc: Location): StepDataRealmModel {
            // Calendar uses the device's default zone. The year and day fields follow local time,
            // not UTC.
            val cal = Calendar.getInstance().apply { timeInMillis = loc.time }
            return StepDataRealmModel().apply {
                dataTime = loc.time / 1000
                latitude = loc.latitude
                longitude = loc.longitude
                year = cal.get(Calendar.YEAR)
                day = cal.get(Calendar.DAY_OF_MONTH)
                dayOfThisyear = cal.get(Calendar.DAY_OF_YEAR)
                speed = loc.speed
                heading = loc.bearing
                altitude = loc.altitude
                hAccuracy = loc.accuracy
                // verticalAccuracyMeters needs API 26 or later. Older devices store 0.0.
                vAccuracy = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) loc.verticalAccuracyMeters.toDouble() else 0.0
                // -1 is stored when there are no extras or the key is absent.
                transportWay = loc.extras?.getInt("transportWay", -1) ?: -1
            }
        }

        fun isToday(year: Int, month: Int, day: Int): Boolean {
            val cal = Calendar.getInstance()
            return cal.get(Calendar.YEAR) == year &&
                    cal.get(Calendar.MONTH) + 1 == month &&
                    cal.get(Calendar.DAY_OF_MONTH) == day
        }

        fun overlapsToday(startSec: Long, endSec: Long): Boolean {
            // Ordering the two ends lets the check accept reversed arguments.
            val sessionStart = min(startSec, endSec)
            val sessionEnd = max(startSec, endSec)
            val todayStart = Clock.System.now()
                .toLocalDateTime(TimeZone.currentSystemDefault()).date
                .atStartOfDayIn(TimeZone.currentSystemDefault()).epochSeconds
            val todayEnd = todayStart + 24 * 60 * 60
            // The ranges are half-open. A session that ends exactly at midnight does not overlap
            // today.
            return sessionEnd > todayStart && sessionStart < todayEnd
        }

        // Splits the track wherever two consecutive points are farther apart than maxDist
        fun splitSegments(points: List<TrackPoint>, maxDist: Double): List<List<TrackPoint>> {
            // An empty input gives no segments, and a single point gives one segment.
            if (points.size <= 1) return if (points.isEmpty()) emptyList() else listOf(points)
            val segments = mutableListOf<List<TrackPoint>>()
            var current = mutableListOf<TrackPoint>().apply { add(points[0]) }
            for (i in 1 until points.size) {
                val prev = points[i - 1]
                val curr = points[i]
                val d = haversineDistance(prev.latitude, prev.longitude, curr.latitude, curr.longitude)
                // A gap exactly equal to maxDist stays in the current segment.
                if (d <= maxDist) {
                    current.add(curr)
                } else {
                    if (current.isNotEmpty()) segments.add(current.toList())
                    // The point after a gap starts the next segment, so no point is dropped.
                    current = mutableListOf(curr)
                }
            }
            if (current.isNotEmpty()) segments.add(current.toList())
            return segments
        }

        fun splitSegmentsByKey(
            map: Map<Int, List<StepDataRealmModel>>,
            threshold: Double
        ): Map<Int, List<List<TrackPoint>>> {
            return map.mapValues { (_, v) ->
                if (v.isEmpty()) emptyList() else splitSegments(toPoints(v), threshold)
            }
        }

        @Volatile
        private var instance: TrackDataProvider? = null
        fun getInstance(context: Context): TrackDataProvider =
            instance ?: synchronized(this) { instance ?: TrackDataProvider(context).also { instance = it } }
    }

    private val locationRecorder = LocationDataRecorder.getInstance(context)
    private val realmManager = RealmModelManager.getInstance()

    suspend fun getTodayTrackWithSegments(): TrackResult {
        val points = getTodayTrack()
        val threshold = PrefsStore.getSharedInstance().getMapDrawLineDistanceFilter()
        // Segments are cut from the same list that is returned as points.
        return TrackResult(points, splitSegments(points, threshold))
    }

    suspend fun getYesterdayTrackWithSegments(): TrackResult {
        val points = getYesterdayTrack()
        val threshold = PrefsStore.getSharedInstance().getMapDrawLineDistanceFilter()
        return TrackResult(points, splitSegments(points, threshold))
    }
}
