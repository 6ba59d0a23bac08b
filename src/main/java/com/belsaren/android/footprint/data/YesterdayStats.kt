/*
 * Computes yesterday's stats from records whose dataTime falls in the half-open range given by
 * getYesterdayRange. The records are sorted by ascending time, so toPoints keeps them in time
 * order and the distance follows the path in sequence.
 */
package com.belsaren.android.footprint.data

import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.data.TrackDataProvider.TrackDetailedStats
import com.belsaren.android.footprint.model.StepDataRealmModel
import io.realm.kotlin.query.Sort

fun TrackDataProvider.getYesterdayStats(): TrackDetailedStats {
    val range = RealmModelManager.getYesterdayRange()
    val stepData = realmManager.realm.query(
        StepDataRealmModel::class,
        "dataTime >= $0 && dataTime < $1",
        range.first,
        range.second
    )
        .sort("dataTime", Sort.ASCENDING)
        .find()

    val points = stepData.toPoints()
    val distance = calculateDistance(points)
    // If there are no records, the max speed is 0.0, and like the range loader this multiplies the
    // value by 3.6.
    val maxSpeed = stepData.maxOfOrNull { it.speed } ?: 0.0
    return TrackDetailedStats(
        count = stepData.size,
        distance = distance,
        avgSpeed = averageSpeed(stepData, distance),
        maxSpeed = maxSpeed * 3.6
    )
}
