/*
 * Supplies location tracks and statistics by combining two sources: rows stored in Realm through
 * RealmModelManager, and today's fixes held by LocationDataRecorder. Past days are read from Realm
 * alone. Anything that touches today either merges recorder rows with Realm rows, removing
 * duplicates by second and keeping the recorder's row, or adds only the recorder rows that Realm
 * lacks, so no fix is counted twice. Recorder Location objects become StepDataRealmModel rows and
 * then TrackPoint lists, which are measured with the haversine formula and cut into drawable
 * segments wherever neighbouring points lie farther apart than a threshold. One shared instance
 * comes from getInstance, and many of the loading functions switch to the IO dispatcher.
 */
package com.belsaren.android.footprint.data

import android.content.Context
import android.location.Location
import android.os.Build
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.location.LocationDataRecorder
import com.belsaren.android.footprint.model.StepDataRealmModel
import geo.TrackPoint
import app.prefs.PrefsStore
import com.belsaren.android.footprint.addLatLngPoint
import io.realm.kotlin.query.Sort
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
import com.belsaren.android.footprint.Manager.getAllYearStats

class TrackDataProvider(context: Context) {

    /**
     * Count, distance and speeds for a set of points; avgSpeed and maxSpeed default to 0.0 when a
     * caller fills in only count and distance.
     */
    data class TrackDetailedStats(
        val count: Int,
        val distance: Double,
        val avgSpeed: Double = 0.0,
        val maxSpeed: Double = 0.0
    )

    /**
     * Lifetime totals as built by getLifetimeStats: totalCount is dbCount (Realm rows) plus
     * todayCount (recorder points Realm does not hold yet), and maxSpeed is in km/h.
     */
    data class LifetimeStats(
        val totalCount: Long,
        val totalDistance: Double,
        val dbCount: Long,
        val todayCount: Int,
        val totalDays: Long = 0,
        val maxSpeed: Double = 0.0
    )

    /**
     * Bundles a range query's points and segments grouped under string keys, together with their
     * stats and the raw rows they came from.
     */
    data class CustomRangeTrackResult(
        val groupedPoints: Map<String, List<TrackPoint>>,
        val groupedSegments: Map<String, List<List<TrackPoint>>>,
        val stats: TrackDetailedStats,
        val rawStepData: List<StepDataRealmModel>
    )

    /** Per-year point counts, with today's points added to the current year, sorted by year. */
    suspend fun getAllYearStats(): List<Pair<String, Int>> = withContext(Dispatchers.IO) {
        /**
         * Adding recorderOnlyTodayData rather than all recorder rows leaves out fixes Realm
         * already stores for today, so they are not counted a second time.
         */
        val yearStats = realmManager.getAllYearStats().toMutableList()
        val todayCount = recorderOnlyTodayData().size
        if (todayCount > 0) {
            val currentYear = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).year.toString()
            // Years are matched as strings. For example, if the current year is listed with 500
            // and there are 40 recorder-only rows, it becomes 540. If the year is missing, an
            // entry with 40 is appended, and the final sort puts it in order.
            val index = yearStats.indexOfFirst { it.first == currentYear }
            if (index != -1) {
                val existing = yearStats[index]
                yearStats[index] = existing.first to existing.second + todayCount
            } else {
                yearStats.add(currentYear to todayCount)
            }
        }
        yearStats.sortedBy { it.first }
    }

    fun calculateDistance(points: List<TrackPoint>): Double {
        // With fewer than two points there is no leg to measure, so empty and single-point lists
        // give 0.0.
        if (points.size < 2) return 0.0
        var total = 0.0
        // Sums metres over each consecutive pair. For example, legs of 50 m and 12 km give 50.0.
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


    /**
     * Gives the same merged rows as getTodayTrackData, reduced to longitude/latitude points in
     * time order.
     */
    suspend fun getTodayTrack(): List<TrackPoint> = withContext(Dispatchers.IO) {
        toPoints(getTodayTrackData())
    }

    suspend fun getTodayTrackData(): List<StepDataRealmModel> = withContext(Dispatchers.IO) {
        // Calendar fields use the device's default zone, and MONTH is zero-based, hence the +1 for
        // Realm's day query.
        val cal = Calendar.getInstance()
        // Today's points live in the recorder's day file; Realm holds what sync copied, and while the app
        // is open each fix is in both: one row per second, the recorder's where both have it.
        (recorderTodayData() + realmManager.getDataPointsForDay(cal[Calendar.YEAR], cal[Calendar.MONTH] + 1, cal[Calendar.DAY_OF_MONTH]))
            .distinctBy { it.dataTime }
            .sortedBy { it.dataTime }
    }

    /**
     * The choice rests only on whether startSec falls on today's local date, so a session that
     * began yesterday and ran past midnight is read from Realm.
     */
    suspend fun getRunningSessionTrack(startSec: Long, endSec: Long): List<TrackPoint> {
        // Sessions that started today are still held by the live recorder
        return if (isSameDayAsNow(startSec)) {
            locationRecorder.getRunningTrackPoints(startSec, endSec)
        } else {
            toPoints(realmManager.getRunningTrackPoints(startSec, endSec))
        }
    }

    suspend fun getRunningSessionTrackData(startSec: Long, endSec: Long): List<StepDataRealmModel> {
        if (!isSameDayAsNow(startSec)) {
            return realmManager.getRunningTrackPoints(startSec, endSec)
        }
        // The recorder is given the start in milliseconds, so startSec is scaled by 1000; the
        // returned locations are then cut to the session window.
        val locations = locationRecorder.getLocationsDaily(1000 * startSec)
        return locations
            .filter {
                // Location.time is in milliseconds. Integer division drops the sub-second part so
                // both bounds compare in whole seconds, inclusive at each end.
                val timeSec = it.time / 1000
                startSec <= timeSec && timeSec <= endSec
            }
            .map { locationToStepData(it) }
    }

    suspend fun getYesterdayTrack(): List<TrackPoint> = withContext(Dispatchers.Default) {
        // Yesterday is the 24 hours before today's local midnight, in epoch seconds, read from
        // Realm only.
        val zone = TimeZone.currentSystemDefault()
        val todayStart = Clock.System.now().toLocalDateTime(zone).date.atStartOfDayIn(zone).epochSeconds
        toPoints(realmManager.getRunningTrackPoints(todayStart - 24 * 60 * 60, todayStart))
    }

    suspend fun getDayTrackData(year: Int, month: Int, day: Int): List<StepDataRealmModel> =
        withContext(Dispatchers.IO) {
            // The day starts at local midnight, and the query covers the following 86400 seconds.
            val startSec = LocalDate(year, month, day).atStartOfDayIn(TimeZone.currentSystemDefault()).epochSeconds
            val realmData = realmManager.getRunningTrackPoints(startSec, startSec + 24 * 60 * 60)
            // Any date other than the device's current date is answered from Realm alone.
            if (!isToday(year, month, day)) return@withContext realmData
            // 今天：合并 locationRecorder 的当日数据，按时间戳去重（同一秒保留记录器的点）
            (recorderTodayData() + realmData)
                .distinctBy { it.dataTime }
                .sortedBy { it.dataTime }
        }

    suspend fun getDayDataCount(year: Int, month: Int, day: Int): Int = withContext(Dispatchers.IO) {
        // Loads the full day's rows just to count them, so for today the count includes recorder
        // fixes that are not yet in Realm.
        getDayTrackData(year, month, day).size
    }

    /**
     * Realm rows and recorder-only rows are concatenated rather than merged, so fixes present in
     * both appear once. No sort is applied after joining them.
     */
    suspend fun getLifetimeTrackAll(): List<TrackPoint> = withContext(Dispatchers.IO) {
        // Lifetime means everything from epoch second 0 up to now, then today's live points.
        toPoints(realmManager.getRunningTrackPoints(0L, Clock.System.now().epochSeconds)) +
            toPoints(recorderOnlyTodayData())
    }

    suspend fun getRecentMonthTrackData(): List<StepDataRealmModel> = withContext(Dispatchers.IO) {
        val nowSec = Clock.System.now().epochSeconds
        // This is a rolling window of 30 × 86400 seconds back from now, not a calendar month, with
        // no recorder rows added.
        realmManager.getRunningTrackPoints(nowSec - 30 * 24 * 60 * 60, nowSec)
    }

    suspend fun getRecentYearTrackData(): List<StepDataRealmModel> = withContext(Dispatchers.IO) {
        val nowSec = Clock.System.now().epochSeconds
        // Likewise covers 365 days back from now, Realm only.
        realmManager.getRunningTrackPoints(nowSec - 365L * 24 * 60 * 60, nowSec)
    }

    /** km/h: [distance] (metres) over each day's time from its first record to its last; 0 when no time passed. */
    fun averageSpeed(records: List<StepDataRealmModel>, distance: Double): Double {
        val zone = TimeZone.currentSystemDefault()
        // Rows are grouped by local date, and each day adds only its last-minus-first seconds, so
        // the overnight gap between days never counts as moving time.
        val seconds = records.groupBy { Instant.fromEpochSeconds(it.dataTime).toLocalDateTime(zone).date }.values
            .sumOf { day -> day.maxOf { it.dataTime } - day.minOf { it.dataTime } }
        // Metres per second × 3.6 gives km/h. For example, 3600 m over two days spanning 1200 s
        // and 600 s gives 3600 / 1800 × 3.6 = 7.2. A day with one row adds zero seconds.
        return if (seconds > 0) distance / seconds * 3.6 else 0.0
    }

    fun toPoints(list: List<StepDataRealmModel>): List<TrackPoint> {
        // The factory takes longitude first, then latitude.
        return list.map { TrackPoint.fromLngLat(it.longitude, it.latitude) }
    }

    fun mapToPoints(map: Map<Int, List<StepDataRealmModel>>): Map<Int, List<TrackPoint>> {
        // Converts each group's rows to points while keeping every key.
        return map.mapValues { toPoints(it.value) }
    }

    fun haversineDistance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        // Mean Earth radius in metres, so the result is in metres.
        val r = 6371000.0
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        // a is the squared half-chord and c the angular distance. For example, points 0.001° of
        // latitude apart give c ≈ 1.745e-5 rad, about 111 m.
        val a = sin(dLat / 2) * sin(dLat / 2) +
                cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) *
                sin(dLng / 2) * sin(dLng / 2)
        val c = 2 * atan2(sqrt(a), sqrt(1 - a))
        return r * c
    }

    fun isSameDayAsNow(startSec: Long): Boolean {
        val today = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
        // Both instants are read in the device's current zone, so days break at local midnight,
        // not at UTC midnight.
        val target = Instant.fromEpochSeconds(startSec).toLocalDateTime(TimeZone.currentSystemDefault())
        return today.date == target.date
    }

    fun todayDateString(): String {
        val ld = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
        // Builds a zero-padded year-month-day string; month 3 and day 7 become "03" and "07".
        return "${ld.year}-${ld.monthNumber.toString().padStart(2, '0')}-${ld.dayOfMonth.toString().padStart(2, '0')}"
    }

    /** Today's points still in the recorder's day file, as rows. */
    private suspend fun recorderTodayData(): List<StepDataRealmModel> =
        locationRecorder.getLocationsNow().map { locationToStepData(it) }

    /** Today's recorder rows that Realm does not hold yet: in the foreground the recorder writes each fix to both. */
    internal suspend fun recorderOnlyTodayData(): List<StepDataRealmModel> {
        val (todayStart, tomorrowStart) = realmManager.todayRange()
        // Today's Realm timestamps go into a set so each recorder row is checked in constant time.
        // A row is dropped when Realm already holds that same second.
        val stored = realmManager.getRunningTrackPoints(todayStart, tomorrowStart).map { it.dataTime }.toSet()
        return recorderTodayData().filter { it.dataTime !in stored }
    }

    fun locationToStepData(loc: Location): StepDataRealmModel {
        // Year, day of month and day of year come from the fix's millisecond time in the default
        // zone.
        val cal = Calendar.getInstance().apply { timeInMillis = loc.time }
        return StepDataRealmModel().apply {
            // The time is truncated to whole seconds, the key that every merge here deduplicates
            // on.
            dataTime = loc.time / 1000
            latitude = loc.latitude
            longitude = loc.longitude
            year = cal.get(Calendar.YEAR)
            day = cal.get(Calendar.DAY_OF_MONTH)
            dayOfThisyear = cal.get(Calendar.DAY_OF_YEAR)
            // Location speed is in metres per second, which is why later code multiplies by 3.6
            // for km/h.
            speed = loc.speed.toDouble()
            heading = loc.bearing.toDouble()
            altitude = loc.altitude
            hAccuracy = loc.accuracy.toDouble()
            // Vertical accuracy exists only from API 26 (O); older devices store 0.0.
            vAccuracy = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) loc.verticalAccuracyMeters.toDouble() else 0.0
            // Extras that are missing or lack the key both give -1.
            transportWay = loc.extras?.getInt("transportWay", -1) ?: -1
        }
    }

    fun isToday(year: Int, month: Int, day: Int): Boolean {
        val cal = Calendar.getInstance()
        // Calendar.MONTH is zero-based while month here is 1-based.
        return cal.get(Calendar.YEAR) == year &&
                cal.get(Calendar.MONTH) + 1 == month &&
                cal.get(Calendar.DAY_OF_MONTH) == day
    }

    fun overlapsToday(startSec: Long, endSec: Long): Boolean {
        // Ordering the bounds lets callers pass start and end in either order.
        val sessionStart = min(startSec, endSec)
        val sessionEnd = max(startSec, endSec)
        val todayStart = Clock.System.now()
            .toLocalDateTime(TimeZone.currentSystemDefault()).date
            .atStartOfDayIn(TimeZone.currentSystemDefault()).epochSeconds
        val todayEnd = todayStart + 24 * 60 * 60
        // The comparisons are strict, so a session ending exactly at today's midnight does not
        // overlap. One running from 23:00 yesterday to 00:30 today does.
        return sessionEnd > todayStart && sessionStart < todayEnd
    }

    // Splits the track wherever two consecutive points are farther apart than maxDist
    fun splitSegments(points: List<TrackPoint>, maxDist: Double): List<List<TrackPoint>> {
        // Empty input gives no segments, and a single point gives one one-point segment.
        if (points.size <= 1) return if (points.isEmpty()) emptyList() else listOf(points)
        val segments = mutableListOf<List<TrackPoint>>()
        var current = mutableListOf<TrackPoint>().apply { add(points[0]) }
        for (i in 1 until points.size) {
            val prev = points[i - 1]
            val curr = points[i]
            // For example, legs of 100, 5000 and 200 m with maxDist 1000 give [[p0,p1],[p2,p3]].
            // Each break starts the new segment with the far point, so no point is lost or
            // repeated.
            val d = haversineDistance(prev.latitude, prev.longitude, curr.latitude, curr.longitude)
            if (d <= maxDist) {
                current.add(curr)
            } else {
                if (current.isNotEmpty()) segments.add(current.toList())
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
        // Empty groups map to an empty segment list, so every key stays in the result.
        return map.mapValues { (_, v) ->
            if (v.isEmpty()) emptyList() else splitSegments(toPoints(v), threshold)
        }
    }

    // Receiver forms of the helpers above, as the extension pieces call them
    @JvmName("stepsToPoints")
    fun List<StepDataRealmModel>.toPoints(): List<TrackPoint> = toPoints(this)

    @JvmName("groupedStepsToPoints")
    fun Map<String, List<StepDataRealmModel>?>.mapToPoints(): Map<String, List<TrackPoint>> =
        mapValues { toPoints(it.value ?: emptyList()) }

    /**
     * Lets callers pass an integer threshold, such as a preference value, widened to Double.
     */
    fun splitSegments(points: List<TrackPoint>, maxDist: Int): List<List<TrackPoint>> =
        splitSegments(points, maxDist.toDouble())

    @JvmName("splitPointsIntoSegments")
    fun List<TrackPoint>.splitSegments(maxDist: Int): List<List<TrackPoint>> = splitSegments(this, maxDist.toDouble())

    @JvmName("pointsDistance")
    fun List<TrackPoint>.calculateDistance(): Double = calculateDistance(this)

    /**
     * Mirrors splitSegmentsByKey for string keys with an Int threshold.
     */
    @JvmName("splitGroupedStepsByKey")
    fun Map<String, List<StepDataRealmModel>>.splitSegmentsByKey(threshold: Int): Map<String, List<List<TrackPoint>>> =
        mapValues { (_, v) -> if (v.isEmpty()) emptyList() else splitSegments(toPoints(v), threshold.toDouble()) }

    /**
     * Builds the point through the caller's factory, longitude first.
     */
    fun dataDailyStepToTrackPoint(factory: TrackPoint.GeoPointFactory, data: StepDataRealmModel): TrackPoint =
        factory.fromLngLat(data.longitude, data.latitude)

    companion object {
        // Uses double-checked locking: the @Volatile read lets callers skip the lock once the
        // instance is set, and the second check inside synchronized stops two threads from
        // building two providers.
        @Volatile
        private var instance: TrackDataProvider? = null
        fun getInstance(context: Context): TrackDataProvider {
            return instance ?: synchronized(this) {
                // Keeps the application context, so the shared instance does not hold the caller's
                // activity or service.
                instance ?: TrackDataProvider(context.applicationContext).also { instance = it }
            }
        }
    }

    /**
     * Both collaborators are shared instances, fetched once when the provider is built.
     */
    private val locationRecorder = LocationDataRecorder.getInstance(context)
    val realmManager = RealmModelManager.getInstance()

    suspend fun getTodayTrackWithSegments(): TrackResult {
        val points = getTodayTrack()
        // The line-break distance is read from preferences on each call, so a changed setting
        // applies on the next load.
        val threshold = PrefsStore.getSharedInstance().mapDrawLineDistanceFilter.toDouble()
        return TrackResult(points, splitSegments(points, threshold))
    }

    suspend fun getYesterdayTrackWithSegments(): TrackResult {
        // Same threshold source as today's track, applied to yesterday's Realm points.
        val points = getYesterdayTrack()
        val threshold = PrefsStore.getSharedInstance().mapDrawLineDistanceFilter.toDouble()
        return TrackResult(points, splitSegments(points, threshold))
    }

    /**
     * 获取包含完整历史轨迹的"起点"数据，用于生成概览快照。
     * 这会加载大量数据，应仅在后台线程调用。
     */
    suspend fun getLifetimeOverviewTrack(): List<TrackPoint> = withContext(Dispatchers.IO) {
        // Loads only each day's first stored point, then appends today's full merged track.
        val dailyFirstPoints = realmManager.getLifetimeDailyFirstPoints()
        val firstPointsHistorical = ArrayList<TrackPoint>(dailyFirstPoints.size)
        for (stepData in dailyFirstPoints) {
            stepData.addLatLngPoint(TrackPoint.GeoPointFactory, stepData.longitude, firstPointsHistorical)
        }
        val todayTrack = getTodayTrack()
        firstPointsHistorical + todayTrack
    }

    suspend fun getLifetimeStats(): LifetimeStats = withContext(Dispatchers.IO) {
        // 1. 从数据库获取历史总计和范围信息 (I/O Heavy)
        val realm = realmManager.realm
        val realmStats = try {
            // "TRUEPREDICATE" matches every row, so this counts the whole table.
            val totalPoints = realm.query(StepDataRealmModel::class, "TRUEPREDICATE").count().find()
            // With zero or one row there is no distance or span, so days stays 0 even for a single
            // row.
            if (totalPoints <= 1L) {
                RealmModelManager.TrackStats(totalPoints, 0.0, 0L, 0.0)
            } else {
                // 忽略异常的距离和速度
                val totalDistance = realm.query(StepDataRealmModel::class, "distance < 10000")
                    .sum("distance", Double::class).find()
                // Rows with speed at or above 100 are excluded before taking the maximum. A null
                // maximum from no matching rows becomes 0.0 before the × 3.6.
                val maxSpeedKph = (realm.query(StepDataRealmModel::class, "speed < 100")
                    .max("speed", Double::class).find() ?: 0.0) * 3.6
                val firstPoint = realm.query(StepDataRealmModel::class, "TRUEPREDICATE")
                    .sort("dataTime", Sort.ASCENDING).first().find()
                val lastPoint = realm.query(StepDataRealmModel::class, "TRUEPREDICATE")
                    .sort("dataTime", Sort.DESCENDING).first().find()
                // Days are counted inclusively between the local dates of the earliest and latest
                // rows, so rows that all fall on one date give 1.
                val days = if (firstPoint != null && lastPoint != null) {
                    val firstDate = Instant.fromEpochSeconds(firstPoint.dataTime)
                        .toLocalDateTime(TimeZone.currentSystemDefault()).date
                    val lastDate = Instant.fromEpochSeconds(lastPoint.dataTime)
                        .toLocalDateTime(TimeZone.currentSystemDefault()).date
                    (lastDate.toEpochDays() - firstDate.toEpochDays() + 1).toLong()
                } else {
                    0L
                }
                RealmModelManager.TrackStats(totalPoints, totalDistance, days, maxSpeedKph)
            }
        } catch (e: Exception) {
            // Any query failure yields all-zero history instead of propagating, so recorder data
            // can still be reported.
            RealmModelManager.TrackStats(0L, 0.0, 0L, 0.0)
        }
        // Destructuring follows TrackStats's component order: count, distance, days, max speed, as
        // in the constructor calls above.
        val (historyPoints, historyDistance, historyDays, historyMaxSpeedKph) = realmStats

        // 2. 从内存获取实时数据 (CPU/Memory Light)：记录器今天的点中 Realm 还没有的（Realm 的今天已在上面的历史里）
        val realtimeLocations = recorderOnlyTodayData()
        val realtimePoints = ArrayList<TrackPoint>(realtimeLocations.size)
        for (stepData in realtimeLocations) {
            stepData.addLatLngPoint(TrackPoint.GeoPointFactory, stepData.longitude, realtimePoints)
        }
        val realtimePointCount = realtimePoints.size
        // Recorder-only distance uses the same 10 km gap rule. The leg from the last Realm point
        // to the first recorder-only point is not measured.
        val realtimeDistance = calculateDistance(realtimePoints)
        
        // Recorder speeds get no speed cap here; an empty list gives 0.0.
        val realtimeMaxSpeedKph = (realtimeLocations.maxOfOrNull { it.speed } ?: 0.0) * 3.6

        // 3. 合并并计算最终结果
        val survivalDays = if (realtimePointCount > 0 && historyDays == 0L) {
            1L
        } else {
            historyDays
        }

        // 取历史最快速度和实时最快速度中的最大值（千米/小时）
        val overallMaxSpeedKph = maxOf(historyMaxSpeedKph, realtimeMaxSpeedKph)

        LifetimeStats(
            totalCount = historyPoints + realtimePointCount,
            totalDistance = historyDistance + realtimeDistance,
            dbCount = historyPoints,
            todayCount = realtimePointCount,
            totalDays = survivalDays,
            maxSpeed = overallMaxSpeedKph
        )
    }
    
    /**
     * 获取今天的轨迹数据并回调
     * @param isCancelled 检查是否应取消操作的 lambda。
     * @param onBatchReady 接收一个数据批次的协程回调。
     * @param onCompletion 数据处理完毕后调用的回调。
     */
    suspend fun getLifetimeTrackForViewport(
        isCancelled: () -> Boolean,
        onBatchReady: suspend (List<TrackPoint>) -> Unit,
        onCompletion: suspend () -> Unit
    ) {
        // 1. 获取今天的实时数据
        val todayData = getTodayTrack()
        
        // 2. 将今天的数据作为一批数据回调
        if (todayData.isNotEmpty()) {
            // Cancellation is checked once, only before the single batch. onCompletion runs in
            // every case, including when today is empty or the call was cancelled.
            if (!isCancelled()) {
                onBatchReady(todayData)
            }
        }

        // 3. 完成
        onCompletion()
    }

}
