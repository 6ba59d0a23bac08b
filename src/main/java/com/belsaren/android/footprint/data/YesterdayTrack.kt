/*
 * Returns yesterday's track points from the same half-open query sorted by ascending time that
 * getYesterdayStats uses, converted with toPoints.
 */
package com.belsaren.android.footprint.data

import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.model.StepDataRealmModel
import io.realm.kotlin.query.Sort
import geo.TrackPoint

fun TrackDataProvider.getYesterdayTrack(): List<TrackPoint> {
    val range = RealmModelManager.getYesterdayRange()
    val stepData = realmManager.realm.query(
        StepDataRealmModel::class,
        "dataTime >= $0 && dataTime < $1",
        range.first,
        range.second
    )
        .sort("dataTime", Sort.ASCENDING)
        .find()
    return stepData.toPoints()
}
