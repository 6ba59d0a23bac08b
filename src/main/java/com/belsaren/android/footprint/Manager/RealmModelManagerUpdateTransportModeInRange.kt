/*
 * Sets a new transport mode on every step record whose dataTime is inside a closed range. It first
 * tells the on-disk recorder when the range overlaps today, then rewrites the Realm rows, then
 * clears both cache layers so later reads see the new mode. Any exception gives false.
 */
package com.belsaren.android.footprint.Manager

import com.belsaren.android.footprint.location.LocationDataRecorder
import com.belsaren.android.footprint.model.StepDataRealmModel
import io.realm.kotlin.ext.query
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toLocalDateTime

/**
 * 更新时间范围内所有数据的交通方式
 */
internal suspend fun RealmModelManager.updateTransportModeInRange(
    startTime: Long,
    endTime: Long,
    mode: Int
): Boolean {
    return try {
        val today = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
        // todayStart is the epoch second of local midnight, and todayEnd adds a fixed 86400
        // seconds. A range overlaps today when it ends at or after midnight and starts before that
        // end.
        val todayStart = today.date.atStartOfDayIn(TimeZone.currentSystemDefault()).epochSeconds
        val todayEnd = todayStart + 24 * 3600

        // 1. 更新今天的记录
        if (endTime >= todayStart && startTime < todayEnd) {
            // 通知 LocationDataRecorder 更新今天的数据
            context?.let {
                LocationDataRecorder.getInstance(it)
                    .updateTransportWayInFile(startTime, endTime, mode)
            }
        }

        // 2. 更新历史记录（Realm 数据库）
        realm.write {
            // Both bounds are inclusive, so a record stamped exactly at endTime is also updated.
            val dataToUpdate = query<StepDataRealmModel>(
                "dataTime >= $0 && dataTime <= $1",
                startTime,
                endTime
            )
                .find()

            for (data in dataToUpdate) {
                data.transportWay = mode
            }
        }

        // 3. 清除缓存
        clearAllCaches()

        // 4. 清空 LocationDataRecorder 的缓存
        context?.let {
            LocationDataRecorder.getInstance(it).clearBuffer()
        }

        true
    } catch (e: Exception) {
        println("Failed to update transport mode in range [$startTime, $endTime]: ${e.message}")
        false
    }
}
