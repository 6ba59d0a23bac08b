/*
 * Writes the end-of-run totals onto one stored running session in a single Realm write, and
 * returns a Boolean instead of throwing.
 */
package com.belsaren.android.footprint.Manager

import com.belsaren.android.footprint.model.RunningDataRealmModel
import io.realm.kotlin.ext.query

/**
 * 更新跑步会话
 */
suspend fun RealmModelManager.updateRunningSession(
    sessionId: Long,
    endTime: Long,
    distance: Double,
    pointCount: Int,
    maxSpeed: Double,
    maxAltitude: Double,
    avgAltitude: Double
): Boolean {
    return try {
        realm.write {
            // The session is matched by a dataTime equal to sessionId. If no row matches, session
            // is null, apply is skipped, and the call still returns true.
            val session = query<RunningDataRealmModel>("dataTime == $0", sessionId)
                .first()
                .find()

            session?.apply {
                this.endTime = endTime
                this.distance = distance
                this.dataCount = pointCount
                this.maxSpeed = maxSpeed
                this.maxAltitude = maxAltitude
                this.avgAltitude = avgAltitude
            }
        }
        true
    } catch (e: Exception) {
        println("Failed to update running session: ${e.message}")
        false
    }
}
