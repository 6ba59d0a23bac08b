package com.belsaren.android.footprint.data

import android.location.Location
import com.belsaren.android.footprint.ComposeRealmUtils
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.Manager.RealmModelManager.TrackStats
import com.belsaren.android.footprint.location.LocationDataRecorder
import com.belsaren.android.footprint.model.StepDataRealmModel
import h1.TrackPoint
import io.realm.kotlin.query.Sort
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import java.util.Calendar
import javax.inject.Inject

/**
 * 负责轨迹数据的加载、转换和聚合。
 * 支持从RealmManager获取历史数据和LocationDataRecorder获取实时数据的合并。
 */
class TrackDataProvider @Inject constructor(
    private val realmManager: RealmModelManager,
    private val locationRecorder: LocationDataRecorder
) {
    /**
     * 终生统计数据
     */
    data class LifetimeStats(
        val totalPoints: Long, // 轨迹点总数
        val totalDistance: Double, // 总距离（米）
        val recordDays: Long,
        val validPoints: Int,
        val survivalDays: Long, // 生存天数（首次记录到最后一次记录）
        val maxSpeed: Double // 历史最快速度（千米每小时）
    )

    suspend fun getDayDataCount(
        year: Int,
        month: Int,
        day: Int
    ): Int = withContext(Dispatchers.IO) {
        if(!isToday(year, month, day)){
            realmManager.getDataPointCountForDay(year, month, day)
        }else{
            // Realm dataTime is in epoch seconds, so recorder times are divided from milliseconds
            // to seconds; the count then merges both sources by that second.
            val realmTime:List<Long> = realmManager.getDataPointsForDay(year, month, day).map { it.dataTime }

            // 从locationRecorder获取当日数据
            val recordTime:List<Long> = locationRecorder.getLocationsNow().map { it.time/1000 }
            // Points from either source that share the same second count once, so a point already
            // saved to Realm and still held by the recorder is not counted twice.
            val mergeList = (realmTime + recordTime).distinct()
            mergeList.size
        }
    }

    /**
     * 获取指定日期的轨迹数据，并合并 Realm 和实时数据源
     * @param year 年份
     * @param month 月份
     * @param day 日期
     * @return 指定日期的轨迹数据列表
     */
    suspend fun getDayTrackData(
        year: Int,
        month: Int,
        day: Int
    ): List<StepDataRealmModel> = withContext(Dispatchers.IO) {
        // 1. 从 Realm 数据仓库获取历史数据
        val realmData = realmManager.getDataPointsForDay(year, month, day)
        
        // 2. 检查日期是否是今天
        if (!isToday(year, month, day)) {
            // 如果不是今天，直接返回 Realm 数据
            return@withContext realmData
        }
        
        // 3. 如果是今天，从 locationRecorder 获取当日数据并合并
        val recordData = locationRecorder.getLocationsNow()
            .map { locationToStepData(it) }
        
        // 4. 合并数据并去重（基于时间戳）
        val mergedData = (recordData + realmData)
            .distinctBy { it.dataTime }
            .sortedBy { it.dataTime }
        
        // Because recordData comes first, distinctBy keeps the recorder's point whenever a Realm
        // point has the same second.
        mergedData
    }

    /**
     * 获取包含完整历史轨迹的"起点"数据，用于生成概览快照。
     * 这会加载大量数据，应仅在后台线程调用。
     */
    suspend fun getLifetimeOverviewTrack(): List<TrackPoint> = withContext(Dispatchers.IO) {
        val dailyFirstPoints = realmManager.getLifetimeDailyFirstPoints()
        val firstPointsHistorical = ArrayList<TrackPoint>(dailyFirstPoints.size)
        for (stepData in dailyFirstPoints) {
            ComposeRealmUtils.addLatLngPoint(stepData, TrackPoint.Companion, stepData.longitude, firstPointsHistorical)
        }
        val todayTrack = getTodayTrack()
        // The full track for today follows the daily first points of history.
        firstPointsHistorical + todayTrack
    }

    suspend fun getLifetimeStats(): LifetimeStats = withContext(Dispatchers.IO) {
        // 1. 从数据库获取历史总计和范围信息 (I/O Heavy)
        val realm = realmManager.realm
        val realmStats = try {
            val totalPoints = realm.query(StepDataRealmModel::class, "TRUEPREDICATE").count().find()
            // With zero or one point there is no distance or span to compute, so the remaining
            // queries are skipped.
            if (totalPoints <= 1L) {
                TrackStats(totalPoints, 0.0, 0L, 0.0)
            } else {
                // 忽略异常的距离和速度
                val totalDistance = realm.query(StepDataRealmModel::class, "distance < 10000")
                    .sum("distance", Double::class).find()
                // Speeds of 100 or more are skipped; speed is in metres per second as from
                // Location, so multiplying by 3.6 gives km/h, e.g. 25 becomes 90.
                val maxSpeedKph = (realm.query(StepDataRealmModel::class, "speed < 100")
                    .max("speed", Double::class).find() ?: 0.0) * 3.6
                val firstPoint = realm.query(StepDataRealmModel::class, "TRUEPREDICATE")
                    .sort("dataTime", Sort.ASCENDING).first().find()
                val lastPoint = realm.query(StepDataRealmModel::class, "TRUEPREDICATE")
                    .sort("dataTime", Sort.DESCENDING).first().find()
                val days = if (firstPoint != null && lastPoint != null) {
                    // Days are counted inclusively in the local time zone: first and last points
                    // on the same date give 1, two calendar days apart give 3.
                    val firstDate = Instant.fromEpochSeconds(firstPoint.dataTime)
                        .toLocalDateTime(TimeZone.currentSystemDefault()).date
                    val lastDate = Instant.fromEpochSeconds(lastPoint.dataTime)
                        .toLocalDateTime(TimeZone.currentSystemDefault()).date
                    (lastDate.toEpochDays() - firstDate.toEpochDays() + 1).toLong()
                } else {
                    0L
                }
                TrackStats(totalPoints, totalDistance, days, maxSpeedKph)
            }
        } catch (e: Exception) {
            // Any query failure yields zero history, so the stats fall back to the real-time
            // values alone.
            TrackStats(0L, 0.0, 0L, 0.0)
        }
        val (historyPoints, historyDistance, historyDays, historyMaxSpeedKph) = realmStats

        // 2. 从内存获取实时数据 (CPU/Memory Light)
        val realtimeLocations = getTodayTrackData()
        val realtimePoints = ArrayList<TrackPoint>(realtimeLocations.size)
        for (stepData in realtimeLocations) {
            ComposeRealmUtils.addLatLngPoint(stepData, TrackPoint.Companion, stepData.longitude, realtimePoints)
        }
        val realtimePointCount = realtimePoints.size
        val realtimeDistance = calculateDistance(realtimePoints)
        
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
            totalPoints = historyPoints + realtimePointCount,
            totalDistance = historyDistance + realtimeDistance,
            recordDays = historyPoints,
            validPoints = realtimePointCount,
            survivalDays = survivalDays,
            maxSpeed = overallMaxSpeedKph
        )
    }
    
    /**
     * 获取所有历史轨迹数据（从首次记录到今天）
     * 由于数据量可能很大，建议分批处理
     * @return 历史轨迹的TrackPoint列表
     */
    suspend fun getLifetimeTrackAll(): List<TrackPoint> = withContext(Dispatchers.IO) {
        // 1. 获取所有历史数据
        val allHistoricalData = realmManager.getAllDataPointsSimple()
        
        // 2. 获取今天的实时数据
        val todayData = getTodayTrack()
        
        // 3. 合并数据集并返回
        allHistoricalData + todayData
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
            // Cancellation is checked only once, just before the single batch; onCompletion runs
            // whether the batch was sent, skipped or empty.
            if (!isCancelled()) {
                onBatchReady(todayData)
            }
        }

        // 3. 完成
        onCompletion()
    }

    /**
     * Calendar.MONTH is zero-based, so one is added to match the 1-based month argument; the check
     * uses the device's default time zone.
     */
    private fun isToday(year: Int, month: Int, day: Int): Boolean {
        val cal = Calendar.getInstance()
        return cal[Calendar.YEAR] == year &&
            cal[Calendar.MONTH] + 1 == month &&
            cal[Calendar.DAY_OF_MONTH] == day
    }

    private fun locationToStepData(location: Location): StepDataRealmModel =
        StepDataRealmModel().apply {
            // Integer division drops the milliseconds, so two fixes within the same second get
            // equal dataTime.
            dataTime = location.time / 1000
            latitude = location.latitude
            longitude = location.longitude
            speed = location.speed.toDouble()
        }

    // 相邻轨迹点之间的距离之和（米）
    private fun calculateDistance(points: List<TrackPoint>): Double {
        var total = 0.0
        // One output array is reused for every pair; distanceBetween writes the metres into
        // result[0]. Fewer than two points give 0.0.
        val result = FloatArray(1)
        for (i in 1 until points.size) {
            Location.distanceBetween(
                points[i - 1].latitude,
                points[i - 1].longitude,
                points[i].latitude,
                points[i].longitude,
                result
            )
            total += result[0]
        }
        return total
    }

    private suspend fun getTodayTrack(): List<TrackPoint> {
        val todayData = getTodayTrackData()
        val todayTrack = ArrayList<TrackPoint>(todayData.size)
        for (stepData in todayData) {
            ComposeRealmUtils.addLatLngPoint(stepData, TrackPoint.Companion, stepData.longitude, todayTrack)
        }
        return todayTrack
    }

    private suspend fun getTodayTrackData(): MutableList<StepDataRealmModel> {
        val cal = Calendar.getInstance()
        val realmStepData =
            realmManager.getDataPointsForDay(
                cal[Calendar.YEAR],
                cal[Calendar.MONTH] + 1,
                cal[Calendar.DAY_OF_MONTH]
            )
        val realTimeLocation =
            locationRecorder.getLocationsNow().map { locationToStepData(it) }
        // Unlike getDayTrackData, this list is not deduplicated: a point held in both Realm and
        // the recorder appears twice, Realm points first.
        val mergedList: MutableList<StepDataRealmModel> = mutableListOf()
        mergedList.addAll(realmStepData)
        mergedList.addAll(realTimeLocation)
        return mergedList
    }
}
