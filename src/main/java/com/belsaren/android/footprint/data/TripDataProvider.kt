/*
 * A singleton that answers the timeline and today panels by calling helper loaders that write into
 * Compose mutableStateOf holders. The holders are created locally for each call and act only as
 * out-parameters: the loader fills them, then their values are read back. loadTrips runs its
 * loader on a single-threaded IO dispatcher. loadDailySummary adds minimum altitude and cumulative
 * climb to the hourly stats.
 */
package com.belsaren.android.footprint.data

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import com.belsaren.android.footprint.location.LocationDataRecorder
import com.belsaren.android.footprint.model.StepDataRealmModel
import com.belsaren.android.footprint.ui.components.mapScreen.TripEntry
import com.belsaren.android.footprint.ui.components.mapScreen.loadHourlyStats
import com.belsaren.android.footprint.ui.components.mapScreen.loadTripEntries
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toLocalDateTime

/**
 * 记录面板（时间轴）与今日面板的数据：某一天的停留/移动条目、当天的轨迹点以及按小时的汇总。
 * 条目由 [loadTripEntries] 检测停留点并分段（含地址反查），汇总由 [loadHourlyStats] 计算。
 */
class TripDataProvider private constructor(private val context: Context) {

    /** 当天按小时的距离与海拔，以及全天的距离、最低/最高海拔与累计爬升 */
    class DailySummary(
        val hourlyProperties: FloatArray,
        val hourlyLows: FloatArray,
        val distance: Double,
        val minAltitude: Int,
        val maxAltitude: Double,
        val elevation: Double
    )

    /**
     * This is created from the application context that getInstance passes to the constructor.
     */
    private val trackDataProvider = TrackDataProvider.getInstance(context)

    /** 某一天的行程条目；地址反查完成后才返回 */
    suspend fun loadTrips(context: Context, date: LocalDate, tz: TimeZone): List<TripEntry> {
        /**
         * These holders are local to the call, so no UI observes them; only the final list is
         * returned.
         */
        val tripEntries = mutableStateOf<List<TripEntry>>(emptyList())
        val dailyRawPoints = mutableStateOf<List<StepDataRealmModel>>(emptyList())
        /**
         * Today is judged in the given time zone, so the same date can count as today in one zone
         * and not in another.
         */
        val isToday = date == Clock.System.now().toLocalDateTime(tz).date
        // 地址反查各自读写整个 tripEntries 列表：在单线程上运行，免得同时完成的两次反查互相覆盖
        withContext(Dispatchers.IO.limitedParallelism(1)) {
            // The selected day is passed both as a LocalDate and as its start-of-day epoch seconds
            // in tz. The context argument, not the constructor's, is used here.
            loadTripEntries(
                visible = true,
                isTodaySelected = isToday,
                selectedDateEpochSec = date.atStartOfDayIn(tz).epochSeconds,
                locationDataRecorder = LocationDataRecorder.getInstance(context),
                selectedLocalDate = date,
                tz = tz,
                context = context,
                tripEntries = tripEntries,
                trackDataProvider = trackDataProvider,
                dailyRawPoints = dailyRawPoints
            )
        }
        return tripEntries.value
    }

    /** 某一天的全部轨迹点（StepDataRealmModel），按时间排序 */
    suspend fun loadDayTracks(date: LocalDate, tz: TimeZone): List<Any> =
        trackDataProvider.getDayTrackData(date.year, date.monthNumber, date.dayOfMonth)
            .sortedBy { it.dataTime }

    /** 按 [dayTracks]（loadDayTracks 的结果）或当天数据计算的每小时距离、海拔与全天汇总 */
    suspend fun loadDailySummary(date: LocalDate, dayTracks: List<Any>, isToday: Boolean): DailySummary {
        val raw = mutableStateOf<List<StepDataRealmModel>>(emptyList())
        // One slot per hour of the day, filled by loadHourlyStats.
        val hourlyDistance = mutableStateOf(FloatArray(24))
        val hourlyAltitude = mutableStateOf(FloatArray(24))
        val totalDistance = mutableStateOf(0.0)
        val totalPoints = mutableStateOf(0)
        val maxAltitude = mutableStateOf(0.0)
        val totalHours = mutableStateOf(0.0)
        loadHourlyStats(
            true, trackDataProvider, date, isToday, raw, hourlyDistance, hourlyAltitude,
            totalDistance, totalPoints, maxAltitude, totalHours
        )
        // Items in dayTracks that are not StepDataRealmModel are dropped. If none remain, the raw
        // points that loadHourlyStats filled are used instead.
        val points = dayTracks.filterIsInstance<StepDataRealmModel>().ifEmpty { raw.value }
        // Altitudes equal to 0.0 count as missing, so they neither lower the minimum nor create a
        // false climb.
        val altitudes = points.map { it.altitude }.filter { it != 0.0 }
        // 累计爬升：相邻两点海拔上升的部分之和
        var climb = 0.0
        // Only rises are summed. For example, altitudes 100, 120, 110, 130 give 20 + 20 = 40, and
        // the drop of 10 is ignored.
        for (i in 1 until altitudes.size) {
            val up = altitudes[i] - altitudes[i - 1]
            if (up > 0) climb += up
        }
        // minAltitude comes from the filtered points here and is 0 when none are left. maxAltitude
        // comes from loadHourlyStats.
        return DailySummary(
            hourlyProperties = hourlyDistance.value,
            hourlyLows = hourlyAltitude.value,
            distance = totalDistance.value,
            minAltitude = (altitudes.minOrNull() ?: 0.0).toInt(),
            maxAltitude = maxAltitude.value,
            elevation = climb
        )
    }

    companion object {
        @Volatile
        private var instance: TripDataProvider? = null

        fun getInstance(context: Context): TripDataProvider =
            instance ?: synchronized(this) {
                instance ?: TripDataProvider(context.applicationContext).also { instance = it }
            }
    }
}
