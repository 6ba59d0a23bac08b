/*
 * Rejects implausible jumps between successive fixes while still letting a real relocation
 * through. accept compares each fix with the last accepted one or, before any fix is accepted,
 * with the last point loaded by loadTodayHistoryData. A run of rejected jumps that lie close
 * together eventually replaces that anchor. lastSource records which source supplied the current
 * anchor.
 */
package com.belsaren.android.footprint.location

import android.content.Context
import android.location.Location
import com.belsaren.android.footprint.Manager.LocalLogManager
import com.belsaren.android.footprint.Manager.RealmModelManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GpsOffsetFilter(private val context: Context) {
    // 缓存当日的历史定位点
    private val offsets = mutableListOf<Location>()
    // 被拒绝的候选点：连续几个彼此接近时认为是真实的新位置
    private val samples = mutableListOf<Location>()
    private var lastAccepted: Location? = null
    var lastSource: String? = null
        private set

    companion object {
        /** 与上一个接受点相比，超过此速度 (m/s) 且距离超过 MIN_JUMP_METERS 视为漂移跳点 */
        const val MAX_SPEED = 100.0
        const val MIN_JUMP_METERS = 1000.0
        /** 连续这么多个彼此相距 SAMPLE_RADIUS 内的跳点后，接受新位置 */
        const val CONFIRM_SAMPLES = 3
        const val SAMPLE_RADIUS = 200f
    }

    /**
     * 判断一个定位是否可信：与上一个接受点相比的速度不合理的跳点被拒绝；若跳点连续出现且彼此接近，
     * 则认为确实到了新位置，接受并以它为新的参照。
     */
    @Synchronized
    fun accept(location: Location, source: String): Boolean {
        // With no anchor at all, the first fix is accepted unconditionally.
        val anchor = lastAccepted ?: offsets.lastOrNull()
        if (anchor == null) {
            lastAccepted = location
            lastSource = source
            return true
        }
        val distance = anchor.distanceTo(location).toDouble()
        // Elapsed time is taken as an absolute value and floored at 1 s, so equal or reversed
        // timestamps still give a finite speed. Example: 5000 m in 30 s is 166.7 m/s, a jump; 5000
        // m in 60 s is 83.3 m/s and accepted; 900 m in 1 s is under the 1000 m floor and accepted.
        val seconds = Math.max(1L, Math.abs(location.time - anchor.time) / 1000)
        val isJump = distance > MIN_JUMP_METERS && distance / seconds > MAX_SPEED
        if (!isJump) {
            samples.clear()
            lastAccepted = location
            lastSource = source
            return true
        }
        // Samples are compared with each other, not with the anchor. A jump more than 200 m from
        // the previous sample starts a new run, and the third jump in a run is accepted. Any fix
        // that is not a jump clears the run.
        if (samples.isNotEmpty() && samples.last().distanceTo(location) > SAMPLE_RADIUS) {
            samples.clear()
        }
        samples.add(location)
        if (samples.size >= CONFIRM_SAMPLES) {
            samples.clear()
            lastAccepted = location
            lastSource = source
            return true
        }
        return false
    }
    /**
     * Loads the day's 10 earliest stored points on the IO dispatcher, sorted by dataTime, and
     * converts seconds to milliseconds. It appends them to offsets on the main thread, keeping
     * earlier contents. Errors are logged.
     */
    fun loadTodayHistoryData(year: Int, month: Int, day: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val dataPoints = RealmModelManager.getInstance()
                    .getDataPointsForDay(year, month, day)
                val sortedPoints = dataPoints.sortedBy { it.dataTime }.take(10)

                withContext(Dispatchers.Main) {
                    sortedPoints.forEach { dataPoint ->
                        val location = Location("").apply {
                            latitude = dataPoint.latitude
                            longitude = dataPoint.longitude
                            time = dataPoint.dataTime * 1000
                            accuracy = dataPoint.hAccuracy.toFloat()
                            if (dataPoint.speed > 0) speed = dataPoint.speed.toFloat()
                            if (dataPoint.altitude != 0.0) altitude = dataPoint.altitude
                        }
                        offsets.add(location)
                    }

                    if (offsets.isNotEmpty()) {
                        LocalLogManager.getInstance(context).writeLogAsync(
                            "GPS偏移过滤器已加载当日历史数据: ${offsets.size} 个点"
                        )
                    }

                }
            } catch (e: Exception) {
                LocalLogManager.getInstance(context).writeLogAsync(
                    "GPS偏移过滤器加载当日历史数据失败: ${e.message}"
                )
            }
        }
    }

}
