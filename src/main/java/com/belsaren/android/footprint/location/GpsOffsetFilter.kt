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
    companion object
    /**
     * Loads asynchronously and returns immediately; offsets stays unchanged until the Main-thread
     * block runs.
     */
    fun loadTodayHistoryData(year: Int, month: Int, day: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val dataPoints = RealmModelManager.getInstance()
                    .getDataPointsForDay(year, month, day)
                // Keeps only the 10 earliest points of the day after sorting by time.
                val sortedPoints = dataPoints.sortedBy { it.dataTime }.take(10)

                // The list is mutated only on the Main dispatcher, never from the IO thread.
                withContext(Dispatchers.Main) {
                    sortedPoints.forEach { dataPoint ->
                        val location = Location("").apply {
                            latitude = dataPoint.latitude
                            longitude = dataPoint.longitude
                            // Stored time is in seconds and Location.time in milliseconds, e.g.
                            // 1500 becomes 1500000.
                            time = dataPoint.dataTime * 1000
                            accuracy = dataPoint.hAccuracy.toFloat()
                            // Zero or negative speed and zero altitude are treated as absent, so
                            // those fields stay unset.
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
                // Any failure from the query or the conversion is only logged; offsets keeps
                // whatever was already added.
                LocalLogManager.getInstance(context).writeLogAsync(
                    "GPS偏移过滤器加载当日历史数据失败: ${e.message}"
                )
            }
        }
    }

}
