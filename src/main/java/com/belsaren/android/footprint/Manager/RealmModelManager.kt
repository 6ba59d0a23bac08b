/*
 * Keeps one process-wide Realm database of track points, photos and related models open, and
 * answers the app's time-range, count, nearest-point and lifetime-statistics questions against it.
 * Date ranges are built as local calendar dates in the system default time zone, converted to
 * epoch seconds, and matched against each record's dataTime, mostly with inclusive BETWEEN bounds.
 * Writes that add or delete track points run in realm.write transactions and then clear every
 * DataCacheManager entry, so cached answers do not outlive the data they came from; narrower clear
 * methods remove entries by exact key or key prefix instead. Lifetime totals are served from
 * AppPrefs at once and refreshed by a background recomputation, which falls back to a full scan if
 * the aggregate queries throw.
 */
package com.belsaren.android.footprint.Manager

import android.content.Context
import com.belsaren.android.footprint.MyApplication
import com.belsaren.android.footprint.model.CityDataRealmModel
import com.belsaren.android.footprint.model.GeoCacheRealmModel
import com.belsaren.android.footprint.model.PhotoDataRealmModel
import com.belsaren.android.footprint.model.RunningDataRealmModel
import com.belsaren.android.footprint.model.StepDataRealmModel
import com.belsaren.android.footprint.model.TrainImportHistoryRealmModel
import com.belsaren.android.footprint.prefs.AppPrefs
import io.realm.kotlin.Realm
import io.realm.kotlin.RealmConfiguration
import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.ext.query
import io.realm.kotlin.query.RealmResults
import io.realm.kotlin.query.Sort
import java.io.File
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime
import kotlinx.datetime.todayIn

/**
 * Realm 数据库管理器
 */
class RealmModelManager(val context: Context) {

    data class TrackStats(val count: Long, val distance: Double, val days: Long, val maxSpeed: Double)

    /**
     * error defaults to null and backedUpYears to an empty list, so a result can be built from the
     * first six fields alone.
     */
    data class BackupResult(
        val success: Boolean,
        val backupType: String,
        val totalRecords: Long,
        val exportedRecords: Long,
        val durationMs: Long,
        val fileSizeMB: Long,
        val error: String? = null,
        val backedUpYears: List<Int> = emptyList()
    )

    /**
     * Splits the years into backed-up and failed lists; durationMs, message and error have
     * defaults, so a result can be built from the year counts and lists alone.
     */
    data class YearlyBackupResult(
        val success: Boolean,
        val totalYears: Int,
        val backedUpYears: List<Int>,
        val failedYears: List<Int>,
        val durationMs: Long = 0,
        val message: String = "",
        val error: String? = null
    )


    /**
     * Opened in the constructor, so the first getInstance call pays for opening the file and for
     * any pending schema migration; every query and write in this class goes through this one
     * Realm.
     */
    val realm: Realm = Realm.open(createRealmConfiguration(context))
    /**
     * The getOrCompute methods below read through this cache, and the clear methods remove its
     * entries by key, by prefix or all at once.
     */
    val dataCache = DataCacheManager.getInstance(context)

    companion object {
        /**
         * Volatile, so a thread that reads a non-null instance outside the lock also sees it fully
         * built; together with the second null check inside synchronized this makes the lazy setup
         * double-checked.
         */
        @Volatile
        private var instance: RealmModelManager? = null

        /**
         * Only the first call's context builds the instance; later calls ignore their context
         * argument. Without a context the application context is used.
         */
        fun getInstance(context: Context? = null): RealmModelManager =
            instance
                ?: synchronized(this) {
                    // The inner null check covers a thread that waited on the lock while another
                    // built the instance. Storing applicationContext keeps the singleton from
                    // holding on to an Activity.
                    instance ?: RealmModelManager((context ?: MyApplication.getInstance()).applicationContext).also { instance = it }
                }

        // 数据库配置
        private fun createRealmConfiguration(context: Context): RealmConfiguration = RealmConfiguration.Builder(
            schema = setOf(
                StepDataRealmModel::class,
                CityDataRealmModel::class,
                RunningDataRealmModel::class,
                PhotoDataRealmModel::class,
                TrainImportHistoryRealmModel::class,
                GeoCacheRealmModel::class
            )
        )
            // The app's files directory, where Realm keeps its file on Android
            .directory(context.filesDir.absolutePath)
            .schemaVersion(14)
            .migration(LoggingSchemaMigration())
            .build().also {
                println("Realm数据库文件路径：${it.path}")
            }

        // 获取最近一年的时间范围（一年前的此刻到今天零点）
        fun getLastYearRange(): Pair<Long, Long> {
            // The start is exactly 365 × 24 hours before now, not aligned to midnight and ignoring
            // leap days and DST, while the end is today's local midnight, so points recorded today
            // fall outside the range. E.g. at 15:00 the range starts at 15:00 on the same clock
            // time 31,536,000 seconds earlier.
            val now = Clock.System.now()
            val todayStartEpochSecond = now.toLocalDateTime(TimeZone.currentSystemDefault()).date
                .atStartOfDayIn(TimeZone.currentSystemDefault()).epochSeconds
            val oneYearAgoEpochSecond = now.epochSeconds - (365 * 24 * 3600)
            return oneYearAgoEpochSecond to todayStartEpochSecond
        }

        // 获取昨天的时间范围（昨天零点到今天零点）
        fun getYesterdayRange(): Pair<Long, Long> {
            val today = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
            val todayStart = today.atStartOfDayIn(TimeZone.currentSystemDefault()).epochSeconds
            // Stepping back one calendar day instead of subtracting 86,400 seconds keeps the start
            // on local midnight even when a DST change makes yesterday 23 or 25 hours long.
            val yesterdayStart = today.minus(1, DateTimeUnit.DAY).atStartOfDayIn(TimeZone.currentSystemDefault()).epochSeconds
            return yesterdayStart to todayStart
        }

        // 获取最近一周的时间范围（以今天零点为终点）
        fun getLastWeekRange(): Pair<Long, Long> {
            val todayStartEpochSecond = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
                .atStartOfDayIn(TimeZone.currentSystemDefault()).epochSeconds
            // A fixed 604,800 seconds back from today's midnight; across a DST change the start
            // lands an hour away from local midnight, unlike the yesterday and month ranges, which
            // step by calendar units.
            val oneWeekAgo = todayStartEpochSecond - (7 * 24 * 3600)
            return (oneWeekAgo to todayStartEpochSecond)
        }

        // 获取最近一个月的时间范围（以今天零点为终点）
        fun getLastMonthRange(): Pair<Long, Long> {
            val today = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
            // Calendar month subtraction clamps the day: from March 31 it lands on the last day of
            // February, so the range spans 28 to 31 days depending on the month.
            val oneMonthAgo = today.minus(1, DateTimeUnit.MONTH)
                .atStartOfDayIn(TimeZone.currentSystemDefault()).epochSeconds
            val todayStartEpochSecond = today.atStartOfDayIn(TimeZone.currentSystemDefault()).epochSeconds
            return (oneMonthAgo to todayStartEpochSecond)
        }
    }

    // 今天的时间范围（今天零点到明天零点）
    fun todayRange(): Pair<Long, Long> {
        // Unlike the companion ranges, which end at today's midnight, this one ends at tomorrow's
        // midnight and so covers today.
        val today = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
        val start = today.atStartOfDayIn(TimeZone.currentSystemDefault()).epochSeconds
        val end = today.plus(1, DateTimeUnit.DAY).atStartOfDayIn(TimeZone.currentSystemDefault()).epochSeconds
        return start to end
    }

    // 获取年份的开始和结束时间戳
    fun getYearStartEpochSecond(year: Int): Long {
        // Local midnight on January 1 in the current system zone, so the same year gives a
        // different epoch second if the device zone changes.
        val startOfYear = LocalDateTime(year, 1, 1, 0, 0, 0)
        return startOfYear.toInstant(TimeZone.currentSystemDefault()).epochSeconds
    }

    fun getYearEndEpochSecond(year: Int): Long {
        // The last whole second of the year; with the inclusive BETWEEN queries below, this covers
        // the whole year for dataTime values stored in whole seconds.
        val endOfYear = LocalDateTime(year, 12, 31, 23, 59, 59)
        return endOfYear.toInstant(TimeZone.currentSystemDefault()).epochSeconds
    }

    // 计算两点间距离（米）
    fun calculateDistance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        // Haversine formula on a sphere of radius R: a is the squared half-chord and c the central
        // angle in radians. E.g. two points 0.001° of latitude apart on one meridian give c ≈
        // 1.745e-5 rad, so about 111 m.
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a =
            sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(
                dLon / 2
            ).pow(2)
        val c = 2 * atan2(sqrt(a), sqrt(1 - a))
        val R = 6371000.0 // 地球半径（米）
        return R * c
    }

    // 优化版lifetime统计计算
    suspend fun computeLifetimeDataStats(): Triple<Long, Double, Long> {
        // Any exception in these aggregate queries sends control to the catch, which recomputes
        // with the scan-based legacy version. Days here are the calendar span from the first to
        // the last point, while the legacy path counts distinct days with data, so the two can
        // return different day totals for the same data.
        try {
            // 1. 统计数据点总数
            val totalPoints = realm.query<StepDataRealmModel>("TRUEPREDICATE").count().find()

            // With zero or one point, distance and days are reported as 0, but the real count is
            // still returned.
            if (totalPoints <= 1) {
                return Triple(totalPoints, 0.0, 0L)
            }

            // 2. 使用聚合查询获取总距离
            val totalDistance = realm.query<StepDataRealmModel>("distance < 10000").sum("distance", Double::class).find()

            // 3. 优化天数计算：只需要首尾两个点
            val firstPoint = realm.query<StepDataRealmModel>("TRUEPREDICATE").sort("dataTime", Sort.ASCENDING).first().find()

            val lastPoint = realm.query<StepDataRealmModel>("TRUEPREDICATE").sort("dataTime", Sort.DESCENDING).first().find()

            // The span counts both ends inclusively: a first point on the 1st and a last point on
            // the 10th gives 10 − 1 + 1 = 10, even if the days between have no data.
            val totalDays = if (firstPoint != null && lastPoint != null) {
                val firstDate = Instant.fromEpochSeconds(firstPoint.dataTime).toLocalDateTime(TimeZone.currentSystemDefault()).date
                val lastDate = Instant.fromEpochSeconds(lastPoint.dataTime).toLocalDateTime(TimeZone.currentSystemDefault()).date
                (lastDate.toEpochDays() - firstDate.toEpochDays() + 1).toLong()
            } else 0L

            // The distance sum skips points whose distance is 10000 or more, while the point count
            // has no such filter.
            val result = Triple(totalPoints, totalDistance, totalDays)

            println(
                "Lifetime stats calculation completed (optimized): $totalPoints points, ${totalDistance}km total distance, $totalDays days"
            )
            return result
        } catch (e: Exception) {
            println("Error in optimized getLifetimeDataStats: ${e.message}")
            // 回退到原始实现
            return getLifetimeDataStatsLegacy()
        }
    }

    // 原始实现作为备用
    private suspend fun getLifetimeDataStatsLegacy(): Triple<Long, Double, Long> = withContext(Dispatchers.IO) {
        // Loads every point and walks them once; this path is reached only from the catch in
        // computeLifetimeDataStats.
        val allPoints = realm.query<StepDataRealmModel>("TRUEPREDICATE")
            .find()

        if (allPoints.size <= 1) {
            return@withContext Triple(allPoints.size.toLong(), 0.0, 0L)
        }

        val totalDistance = realm.query<StepDataRealmModel>("distance < 10000")
            .sum("distance", Double::class)
            .find()

        // Counts distinct local dates that have data: points only on the 1st and the 10th give 2
        // here, but 10 in the primary path.
        val totalDays = allPoints.asSequence()
            .map { point ->
                Instant.fromEpochSeconds(point.dataTime)
                    .toLocalDateTime(TimeZone.currentSystemDefault())
                    .date
            }
            .distinct()
            .count()
            .toLong()

        Triple(allPoints.size.toLong(), totalDistance, totalDays)
    }

    // 根据屏幕阈值查找最近点
    suspend fun findNearestPointByScreenThreshold(
        longitude: Double,
        latitude: Double,
        longitudeDelta: Double, // 经度跨度
        latitudeDelta: Double, // 纬度跨度
        context: Context, mapWidth: Long
    ): StepDataRealmModel? {
        return withContext(Dispatchers.IO) {
            try {
                // 1. 获取屏幕像素尺寸
                val displayMetrics = context.resources.displayMetrics
                // Width comes from the caller's map width, while height comes from the whole
                // display, so the vertical scale uses the screen height.
                val screenWidthPixels = mapWidth
                val screenHeightPixels = displayMetrics.heightPixels

                // 2. 定义像素阈值（30dp转换为像素）
                val density = displayMetrics.density
                // 30 dp converted to pixels; on a density of 3.0 this is 90 px.
                val thresholdPixels = 30f * density.toDouble()

                // 3. 计算每像素对应的米数
                val metersPerPixelX = (longitudeDelta * 111320) / screenWidthPixels
                val metersPerPixelY = (latitudeDelta * 110540) / screenHeightPixels

                // 4.构建包围盒查询条件
                val lonDelta = (thresholdPixels) * metersPerPixelX / 111320
                val latDelta = (thresholdPixels) * metersPerPixelY / 110540

                // 找到在距离阈值内的所有点, 找最近点
                realm.query<StepDataRealmModel>(
                    "longitude > $0 AND longitude < $1 AND latitude > $2 AND latitude < $3",
                    longitude - lonDelta,
                    longitude + lonDelta,
                    latitude - latDelta,
                    latitude + latDelta
                ).find().map { point ->
                    // 计算实际距离（米）
                    val distanceInMeters = calculateDistance(
                        latitude, longitude, point.latitude, point.longitude
                    )
                    // Each point inside the box is paired with its great-circle distance, and the
                    // closest one is returned. An empty box yields null, as does any exception.
                    // The box is a rectangle, so the winner can lie in a corner slightly beyond 30
                    // dp.
                    point to distanceInMeters
                }.minByOrNull { it.second }?.first

            } catch (e: Exception) {
                println("Error in findNearestPointByScreenThreshold: ${e.message}")
                null
            }
        }
    }

    suspend fun getAllDataPointsSimple(): List<StepDataRealmModel> {
        return withContext(Dispatchers.IO) {
            // toList copies the result set into a List inside the IO context; the elements are
            // still the objects the Realm query returned.
            realm.query<StepDataRealmModel>().find().toList()
        }
    }


    suspend fun getAllPhotoPointsSimple(): List<PhotoDataRealmModel> {
        return withContext(Dispatchers.IO) {
            realm.query<PhotoDataRealmModel>().find().toList()
        }
    }

    // 获取最近一年的所有数据点（用于年视图）
    suspend fun getRecentYearTrackPoints(): List<StepDataRealmModel> {
        return withContext(Dispatchers.IO) {
            // Uses the last-year range, which ends at today's midnight; because BETWEEN is
            // inclusive, a point stamped exactly at that midnight is still returned.
            val (startTimeStamp, endTimeStamp) = getLastYearRange()

            realm.query<StepDataRealmModel>(
                "dataTime BETWEEN {$0, $1}", startTimeStamp, endTimeStamp
            ).sort("dataTime", Sort.ASCENDING).find().toList()
        }
    }

    // 获取最近一月的所有数据点（用于近30日视图）
    suspend fun getRecentMonthTrackPoints(): List<StepDataRealmModel> {
        return withContext(Dispatchers.IO) {
            // Inclusive month range ending at today's midnight, sorted oldest first.
            val (startTimeStamp, endTimeStamp) = getLastMonthRange()
            realm.query<StepDataRealmModel>(
                "dataTime BETWEEN {$0, $1}", startTimeStamp, endTimeStamp
            )
                .sort("dataTime", Sort.ASCENDING).find().toList()
        }
    }

    // 获取指定日期一个月后的首个数据点日期
    fun getFirstDataDate(year: Int, month: Int, day: Int): Triple<Int, Int, Int>? {
        // The search starts one calendar month after the given date, and the result is the local
        // date of the earliest point at or after that midnight, or null if none is that late. E.g.
        // 2024-01-31 moves to 2024-02-29. Invalid year, month or day values make LocalDate throw.
        val startOfMonth = LocalDate(year, month, day)
            .plus(1, DateTimeUnit.MONTH)
            .atStartOfDayIn(TimeZone.currentSystemDefault()).epochSeconds

        return realm.query<StepDataRealmModel>(
            "dataTime >= $0", startOfMonth
        ).sort("dataTime", Sort.ASCENDING).first().find()?.let { firstStepData ->
            Instant.fromEpochSeconds(firstStepData.dataTime).toLocalDateTime(TimeZone.currentSystemDefault())
                .let { Triple(it.year, it.monthNumber, it.dayOfMonth) }
        }
    }

    fun getStepDataByTimeRange(
        startTimestamp: Long, endTimestamp: Long
    ): RealmResults<StepDataRealmModel> {
        // Both bounds are inclusive, no sort is applied, and the query runs on the caller's
        // thread.
        return realm.query<StepDataRealmModel>(
            "dataTime >= $0 && dataTime <= $1",
            startTimestamp,  // 开始时间
            endTimestamp     // 结束时间
        ).find()
    }

    // 导入步数数据
    suspend fun writeBatchToRealmOptimized(dataPoints: List<StepDataRealmModel>) {
        // Empty input returns before opening a transaction, so no caches are cleared either.
        if (dataPoints.isEmpty()) return
        try {
            // All points go in one transaction with copyToRealm's default policy, which rejects an
            // object whose primary key already exists. Any failure rolls back the whole batch, and
            // the exception is rethrown after logging.
            realm.write {
                dataPoints.forEach { point ->
                    copyToRealm(point)
                }
            }
            // Caches are cleared only after the transaction commits; if the write throws, they
            // stay as they were.
            clearAllCaches()
        } catch (e: Exception) {
            println("Batch write failed: ${e.message}")
            throw e
        }
    }

    // 保存迁移的轨迹点：同一时间戳已存在时覆盖
    suspend fun saveStepDataList(dataPoints: List<StepDataRealmModel>) {
        if (dataPoints.isEmpty()) return
        // UpdatePolicy.ALL replaces an existing object with the same primary key instead of
        // failing.
        realm.write {
            dataPoints.forEach { point ->
                copyToRealm(point, UpdatePolicy.ALL)
            }
        }
        clearAllCaches()
    }

    // 批量更新运动数据的交通模式
    suspend fun updateTransportModeInRange(startTime: Long, endTime: Long, newMode: Int): Int = withContext(Dispatchers.IO) {
        // The query and the edits run inside the same write block, so the found objects are live
        // and editable; the block's last value, the count, becomes the function result. No caches
        // are cleared here.
        realm.write {
            val pointsToUpdate = query<StepDataRealmModel>(
                "dataTime >= $0 AND dataTime <= $1", startTime, endTime
            ).find()

            var updatedCount = 0
            pointsToUpdate.forEach { point ->
                point.transportWay = newMode
                updatedCount++
            }

            updatedCount
        }
    }

    // 获取运动状态的轨迹点
    suspend fun getRunningTrackPoints(
        startTime: Long, endTime: Long,
    ): RealmResults<StepDataRealmModel> =
        withContext(Dispatchers.IO) {
            // Returns every point in the inclusive range with no transportWay filter.
            realm.query<StepDataRealmModel>(
                "dataTime BETWEEN {$0, $1} ",
                startTime,  // 开始时间
                endTime     // 结束时间
            ).find()
        }

    // 获取累计统计数据：先返回缓存值，后台重新计算后回调
    fun getLifetimeDataStats(resultBlock: (Triple<Long, Double, Long>) -> Unit): Triple<Long, Double, Long> {
        // Returns the last persisted totals right away; the up-to-date values arrive later through
        // resultBlock.
        val lifetimeDataStats = Triple(
            AppPrefs.sharedInstance.dataCacheTotalTrackPoints,
            AppPrefs.sharedInstance.dataCacheTotalDistance,
            AppPrefs.sharedInstance.dataCacheTotalDays
        )

        // A new CoroutineScope is not tied to any lifecycle, so resultBlock runs on an IO thread
        // and can fire after the caller is gone.
        CoroutineScope(Dispatchers.IO).launch {
            val stats = computeLifetimeDataStats()
            // Prefs are written only when the recomputed triple differs, but resultBlock is called
            // either way.
            if (stats != lifetimeDataStats) {
                AppPrefs.sharedInstance.apply {
                    dataCacheTotalTrackPoints = stats.first
                    dataCacheTotalDistance = stats.second
                    dataCacheTotalDays = stats.third
                }
            }
            resultBlock(stats)
        }
        return lifetimeDataStats
    }

    // 获取单月数据总量
    suspend fun getMonthDataCount(
        year: Int,
        month: Int
    ): Long {
        return withContext(Dispatchers.IO) {
            val firstDay = LocalDate(year, month, 1)
            val startOfMonth = firstDay.atStartOfDayIn(TimeZone.currentSystemDefault()).epochSeconds
            // The end is one second before the next month's midnight, so BETWEEN covers the whole
            // month: month 2 of 2024 ends at 2024-02-29 23:59:59 local. Points with distance of
            // 10000 or more are not counted.
            val endOfMonth = firstDay.plus(1, DateTimeUnit.MONTH).atStartOfDayIn(TimeZone.currentSystemDefault()).epochSeconds - 1

            realm.query<StepDataRealmModel>(
                "distance < 10000 AND dataTime BETWEEN {$0, $1}", startOfMonth, endOfMonth
            ).count().find()
        }
    }

    // 获取一年内所有数据点统计
    suspend fun getYearDataCount(
        year: Int
    ): Long {
        return withContext(Dispatchers.IO) {
            // Year bounds come from the helpers above; the same distance filter as the month count
            // applies.
            val startOfYear = getYearStartEpochSecond(year)
            val endOfYear = getYearEndEpochSecond(year)

            realm.query<StepDataRealmModel>(
                "distance < 10000 AND dataTime BETWEEN {$0, $1}", startOfYear, endOfYear
            ).count().find()
        }
    }

    // 获取单日数据总量
    suspend fun getDayDataCount(
        year: Int,
        month: Int,
        day: Int
    ): Long {
        return withContext(Dispatchers.IO) {
            val date = LocalDate(year, month, day)
            val startOfDay = date.atStartOfDayIn(TimeZone.currentSystemDefault()).epochSeconds
            // One second before the next local midnight, so a 23- or 25-hour DST day is still
            // covered exactly.
            val endOfDay = date.plus(1, DateTimeUnit.DAY).atStartOfDayIn(TimeZone.currentSystemDefault()).epochSeconds - 1

            realm.query<StepDataRealmModel>(
                "distance < 10000 AND dataTime BETWEEN {$0, $1}", startOfDay, endOfDay
            ).count().find()
        }
    }

    // 获取指定日期的数据点
    suspend fun getDataPointsForDay(
        year: Int, month: Int, day: Int
    ): RealmResults<StepDataRealmModel> = withContext(Dispatchers.IO) {
        // Excludes transportWay 0 and distance of 10000 or more, so this can return fewer points
        // than getDataPointCountForDay counts for the same date.
        val date = LocalDate(year, month, day)
        val startOfDay = date.atStartOfDayIn(TimeZone.currentSystemDefault()).epochSeconds
        val endOfDay = date.plus(1, DateTimeUnit.DAY).atStartOfDayIn(TimeZone.currentSystemDefault()).epochSeconds - 1
        realm.query<StepDataRealmModel>(
            "NOT transportWay == 0 AND distance < 10000 AND dataTime BETWEEN {$0, $1}", startOfDay, endOfDay
        ).find()
    }

    // 获取地图视窗内的全部历史数据点
    suspend fun getLifetimeDataPointsForViewportBatch(
        minLng: Double, minLat: Double,
        maxLng: Double, maxLat: Double,
        iScale: Int,
        limit: Int,
        mapBlock: (Float, StepDataRealmModel) -> Unit,
        onBlock: suspend () -> Unit,
        onChange: () -> Unit
    ) {
        // Keeps every iScale-th result, counting from the first: iScale 3 over 10 results keeps
        // indexes 0, 3, 6 and 9, and iScale 1 keeps them all.
        withContext(Dispatchers.IO) {
            // 构建查询
            realm.query<StepDataRealmModel>(
                "NOT transportWay == 0 AND distance < 10000 AND dataTime > 0 AND longitude BETWEEN {$0, $1} AND latitude BETWEEN {$2, $3}",
                minLng, maxLng, minLat, maxLat
            ).find().filterIndexed { index, _ ->
                (index).mod(iScale) == 0 }.forEach {
                // transportWay 0 is already excluded by the query. onBlock suspends once per
                // emitted point, before the next point is emitted.
                val type = (it.transportWay).toFloat()
                mapBlock(type, it)
                onBlock()
            }
            // onChange runs once after the last point, and also when no point falls in the box.
            onChange()
        }
    }

    // 获取所有年份
    suspend fun getAvailableYears(): List<Int> {
        return withContext(Dispatchers.IO) {
            try {
                // Loads every point and maps each one to its local year; points only in 2022 and
                // 2024 give [2022, 2024]. Any failure returns an empty list.
                val allRecords = realm
                    .query<StepDataRealmModel>()
                    .find()

                // 提取年份并去重排序
                allRecords.map { record ->
                    Instant.fromEpochSeconds(record.dataTime)
                        .toLocalDateTime(TimeZone.currentSystemDefault())
                        .year
                }.distinct().sorted()
            } catch (e: Exception) {
                e.printStackTrace()
                emptyList<Int>()
            }

        }
    }

    suspend fun getAllPhotoDataSorted(): RealmResults<PhotoDataRealmModel> {
        return withContext(Dispatchers.IO) {
            // The query applies no sort, so order is whatever Realm returns.
            realm.query<PhotoDataRealmModel>().find()
        }
    }

    suspend fun clearPhotoData(): Int {
        // The count is taken inside the transaction before delete; caches are not cleared.
        var deletedCount = 0
        realm.write {
            val photos = query<PhotoDataRealmModel>().find()
            deletedCount = photos.size
            delete(photos)
        }
        return deletedCount
    }

    /**
     * 清除所有缓存数据
     */
    suspend fun clearAllCaches() {
        // Removes every entry, including the keys the narrower clear methods target.
        dataCache.clearAll()
        println("All caches cleared")
    }

    /**
     * 清除统计数据缓存
     */
    suspend fun clearStatsCache() {
        // Drops the cached entry and zeroes the persisted totals, so the next getLifetimeDataStats
        // returns zeros until its background recompute finishes.
        dataCache.remove("lifetime_stats")

        // 重置 AppPrefs 的内存缓存
        AppPrefs.sharedInstance.apply {
            dataCacheTotalTrackPoints = 0L
            dataCacheTotalDistance = 0.0
            dataCacheTotalDays= 0L
        }

        println("Lifetime stats cache cleared (both DataCacheManager and AppPrefs)")
    }

    /**
     * 清除年份相关缓存
     */
    private suspend fun clearYearRelatedCache(year: Int) {
        // 清除基础年份数据
        dataCache.remove(DataCacheManager.Companion.KeyBuilder.yearDays(year))
        dataCache.remove(DataCacheManager.Companion.KeyBuilder.yearMonths(year))
        dataCache.remove(DataCacheManager.Companion.KeyBuilder.firstDayYear(year))

        // 清除按天分组的数据
        val dayPrefix = "day_data_${year}_"
        // Each prefix ends with the year and an underscore, so clearing year 202 cannot touch keys
        // for 2024. Removal relies on the entries having been stored under these exact prefixes.
        dataCache.removeByPrefix(dayPrefix)

        // 清除年份范围内的其他缓存
        val confirmPrefix = "day_count_${year}_"
        dataCache.removeByPrefix(confirmPrefix)

        val monthPrefix = "month_days_${year}_"
        dataCache.removeByPrefix(monthPrefix)

        val nextDayPrefix = "next_day_${year}_"
        dataCache.removeByPrefix(nextDayPrefix)

        println("Cleared cache for year $year")
    }

    /**
     * 清除年份列表缓存
     */
    suspend fun clearYearsCache() {
        dataCache.remove("available_years")
        println("Years cache cleared")
    }

    private suspend fun clearLastDayCache() {
        dataCache.remove("last_data_day")
        println("Last day cache cleared")
    }

    /**
     * 删除指定时间的数据点
     */
    suspend fun deleteDataPoint(dataTime: Long): Boolean {
        // Deletes at most one point with that exact dataTime; if none matches, the write still
        // succeeds, caches are cleared and true is returned.
        return try {
            realm.write {
                query<StepDataRealmModel>("dataTime == $0", dataTime).first().find()?.let { delete(it) }
            }
            clearAllCaches()
            true
        } catch (e: Exception) {
            println("Failed to delete data point: $dataTime, Error: ${e.message}")
            false
        }
    }

    /**
     * 批量删除指定时间的数据点
     */
    suspend fun deleteDataPoints(dataTimes: ArrayList<Long>): Boolean {
        return try {
            // All deletions share one transaction, so an exception undoes every deletion in the
            // batch and returns false. A repeated time deletes one more point with that time, if
            // one remains.
            realm.write {
                dataTimes.forEach { dataTime ->
                    query<StepDataRealmModel>("dataTime == $0", dataTime).first().find()?.let { delete(it) }
                }
            }
            clearAllCaches()
            true
        } catch (e: Exception) {
            println("Failed to delete data points: ${dataTimes.size} items, Error: ${e.message}")
            false
        }
    }

    /**
     * 获取所有有数据的天（使用缓存，30分钟过期）
     */
    suspend fun getAllDaysInYear(year: Int): List<Triple<Int, Int, Int>> {
        // Cached under the year key for 30 minutes unless a clear removes it first. The sort key
        // month × 100 + day orders dates within a year: March 5 becomes 305 and sorts after
        // February 28 at 228.
        return dataCache.getOrCompute(
            DataCacheManager.Companion.KeyBuilder.yearDays(year),
            1_800_000L
        ) {
            realm.query<StepDataRealmModel>(
                "dataTime BETWEEN {$0, $1}",
                getYearStartEpochSecond(year), getYearEndEpochSecond(year)
            ).find()
                .map { Instant.fromEpochSeconds(it.dataTime).toLocalDateTime(TimeZone.currentSystemDefault()).date }
                .distinct()
                .map { localDate -> Triple(localDate.year, localDate.monthNumber, localDate.dayOfMonth) }
                .sortedBy { (_, month, day) -> month * 100 + day }
        }
    }

    /**
     * 获取指定日期的数据点数量（使用缓存，1小时过期）
     */
    suspend fun getDataPointCountForDay(year: Int, month: Int, day: Int): Long {
        // Counts every point of the day with no transportWay or distance filter, unlike
        // getDayDataCount, and caches the count for an hour.
        return dataCache.getOrCompute(
            DataCacheManager.Companion.KeyBuilder.dayCount(year, month, day),
            3_600_000L
        ) {
            val date = LocalDate(year, month, day)
            val startOfDay = date.atStartOfDayIn(TimeZone.currentSystemDefault()).epochSeconds
            val endOfDay = date.plus(1, DateTimeUnit.DAY).atStartOfDayIn(TimeZone.currentSystemDefault()).epochSeconds - 1
            realm.query<StepDataRealmModel>("dataTime BETWEEN {$0, $1}", startOfDay, endOfDay).count().find()
        }
    }

    /**
     * 获取最早有数据的date（使用缓存，1分钟过期）
     */
    suspend fun getFirstDataDay(): LocalDate? {
        // The key "first_data_day" is not among those removed by onDataChanged or
        // invalidateChangedYearsCache, so only its 60-second expiry or clearAllCaches refreshes
        // it.
        return dataCache.getOrCompute<LocalDate?>(
            "first_data_day",
            60_000L
        ) {
            realm.query<StepDataRealmModel>()
                .sort("dataTime", Sort.ASCENDING)
                .first()
                .find()
                ?.let {
                    Instant.fromEpochSeconds(it.dataTime).toLocalDateTime(TimeZone.currentSystemDefault()).date
                }
        }
    }

    /**
     * 获取每日的首个数据点
     */
    suspend fun getLifetimeDailyFirstPoints(): List<StepDataRealmModel> = withContext(Dispatchers.IO) {
        val allPoints = realm.query<StepDataRealmModel>().sort("dataTime", Sort.ASCENDING).find()

        // Sorting oldest first before groupBy makes first() of each group that day's earliest
        // point, and groupBy keeps the days in first-seen order, so the list is chronological.
        allPoints.groupBy {
            Instant.fromEpochSeconds(it.dataTime).toLocalDateTime(TimeZone.currentSystemDefault()).date
        }.map { it.value.first() }
    }

    /**
     * 应用智能增量更新：只更新变化的年份
     */
    suspend fun invalidateChangedYearsCache(
        sinceTimestamp: Long, updatesStatsCache: Map<Int, Long>,
        statsConfig: (mapPoints: Int, totalDistance: Double, totalDays: Long, update: Map<Int, Long>) -> Unit
    ): Set<Int> = withContext(Dispatchers.IO) {
        // 获取所有有变化的年份
        val changedYears = realm.query<StepDataRealmModel>(
            "dataTime >= $0",
            sinceTimestamp
        ).find()
            .map { Instant.fromEpochSeconds(it.dataTime).toLocalDateTime(TimeZone.currentSystemDefault()).year }
            .toSet()

        // 清除这些年份的缓存
        changedYears.forEach { year ->
            clearYearRelatedCache(year)
        }

        // 清除最后一天的缓存
        clearLastDayCache()

        println("Smart incremental update completed for years: $changedYears")
        // The local years of all points at or after sinceTimestamp, each of which had its year
        // caches removed above; points from December 2023 and January 2024 give {2023, 2024}.
        changedYears
    }

    /**
     * 导入CSV数据
     * @param filePath CSV文件路径
     * @return 导入是否成功
     */
    suspend fun importDataFromCsv(filePath: String): Boolean {
        try {
            val file = File(filePath)
            if (!file.exists()) {
                println("CSV导入失败: 文件不存在 $filePath")
                return false
            }

            val results = mutableListOf<StepDataRealmModel>()
            var lineNumber = 0
            var isFirstLine = true
            var importedCount = 0

            // readLines loads the whole file into memory first; the first line is skipped as a
            // header whatever it contains.
            file.readLines(Charsets.UTF_8).forEach { line ->
                lineNumber++
                // 跳过标题行
                if (isFirstLine) {
                    isFirstLine = false
                    return@forEach
                }

                try {
                    // Fields are split on every comma with no quoting rules. Rows with fewer than
                    // 11 fields are skipped silently, and a row that fails to parse is logged and
                    // skipped without stopping the import.
                    val parts = line.split(",")
                    if (parts.size >= 11) {
                        val data = StepDataRealmModel().apply {
                            dataTime = parts[0].toLong()
                            latitude = parts[1].toDouble()
                            longitude = parts[2].toDouble()
                            altitude = parts[3].toDouble()
                            hAccuracy = parts[4].toDouble()
                            vAccuracy = parts[5].toDouble()
                            speed = parts[6].toDouble()
                            heading = parts[7].toDouble()
                            distance = parts[8].toDouble()
                            year = parts[9].toInt()
                            day = parts[10].toInt()
                            // The twelfth field is optional; with exactly 11 fields dayOfThisyear
                            // becomes 0.
                            dayOfThisyear = if (parts.size > 11) parts[11].toInt() else 0
                        }
                        results.add(data)
                        importedCount++
                    }
                } catch (e: Exception) {
                    println("CSV导入警告: 第 $lineNumber 行数据格式错误: ${e.message}")
                }

                // 批量写入
                if (results.size >= 1000) {
                    writeBatchToRealmOptimized(results)
                    println("CSV导入进度: 已导入 $lineNumber 行")
                    results.clear()
                }
            }

            // 写入剩余数据
            if (results.isNotEmpty()) {
                // Writes the last partial batch; the caches are cleared after each batch and once
                // more below.
                writeBatchToRealmOptimized(results)
                results.clear()
            }

            println("CSV导入完成: 总共处理 $lineNumber 行，成功导入 $importedCount 条记录")

            // 数据导入后清理缓存
            clearAllCaches()

            return true
        } catch (e: Exception) {
            println("CSV导入失败: ${e.message}")
            return false
        }
    }

    /**
     * 导入照片数据
     */
    suspend fun importPhotoData(models: List<PhotoDataRealmModel>) {
        if (models.isEmpty()) return

        // 分批处理
        models.chunked(1000).forEach { batch ->
            try {
                // Each chunk of up to 1000 photos is one transaction. A photo whose copyToRealm
                // throws is skipped and the rest of the chunk still commits, while an exception
                // escaping the write drops only that chunk. No caches are cleared.
                realm.write {
                    // 批量写入照片数据，跳过无效数据
                    batch.forEach { photo ->
                        try {
                            copyToRealm(photo)
                        } catch (e: Exception) {
                            // 跳过无效的照片数据，不打印日志
                        }
                    }
                }
            } catch (e: Exception) {
                // 批量写入失败，跳过这批数据
                e.printStackTrace()
            }
        }
    }

    /**
     * 智能缓存清理策略
     * 根据实际数据变更精确清理，而不是全量清理
     */
    suspend fun onDataChanged(year: Int? = null, month: Int? = null, day: Int? = null) {
        // Stats, year-list and last-day entries are dropped on every call. Year-level keys are
        // dropped only when a year is given, and the single-day keys only when month and day are
        // also given; a month without a day clears nothing extra.
        clearStatsCache() // 清理统计相关缓存
        clearYearsCache()
        clearLastDayCache()

        if (year != null) {
            // 只清理受影响年份的缓存
            clearYearRelatedCache(year)

            if (month != null && day != null) {
                // 精确清理受影响日期的缓存
                val dateKey = DataCacheManager.Companion.KeyBuilder.dayData(year, month, day)
                dataCache.remove(dateKey)

                val countKey = DataCacheManager.Companion.KeyBuilder.dayCount(year, month, day)
                dataCache.remove(countKey)
            }
        }
        println("Smart cache cleanup completed for data change")
    }

}
