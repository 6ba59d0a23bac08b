/*
 * Inserts an empty RunningDataRealmModel in a Realm write on IO, with zero distance, zero count
 * and endTime 0. It returns startTime as the session id. The same value is stored as dataTime,
 * which is the key deleteRunningSession matches on.
 */
package com.belsaren.android.footprint.Manager

import com.belsaren.android.footprint.model.RunningDataRealmModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * 创建运动会话记录，返回会话ID
 * @param startTime 运动开始时间戳（毫秒）
 * @return 运动会话ID（即startTime）
 */
suspend fun RealmModelManager.createRunningSession(startTime: Long): Long = withContext(Dispatchers.IO) {

    val currentInstant = Clock.System.now()
    // Year and day of year come from the current clock in the system zone, not from startTime, so
    // they can name a different day.
    val currentZone = currentInstant.toLocalDateTime(TimeZone.currentSystemDefault())

    realm.write {
        val model = RunningDataRealmModel().apply {

            dataTime = startTime
            year = currentZone.year
            day = currentZone.dayOfYear
            distance = 0.0
            dataCount = 0
            this.startTime = startTime

            endTime = 0L
        }

        copyToRealm(model)
    }

    startTime
}
