/*
 * Loads every stored step point in ascending dataTime order and passes each one to addLatLngPoint,
 * together with its longitude, TrackPoint.GeoPointFactory and the list that is returned.
 */
package com.belsaren.android.footprint.Manager

import com.belsaren.android.footprint.model.StepDataRealmModel
import geo.TrackPoint
import com.belsaren.android.footprint.addLatLngPoint
import io.realm.kotlin.ext.query
import io.realm.kotlin.query.Sort

/**
 * 获取所有数据点（按时间排序）
 * @return 返回按时间排序的所有数据点列表
 */
internal suspend fun RealmModelManager.getAllDataPointsSimpleQuery(): ArrayList<TrackPoint> {
    // TRUEPREDICATE matches every object, so the query returns all stored points.
    val allPoint = realm.query<StepDataRealmModel>("TRUEPREDICATE")
        .sort("dataTime", Sort.ASCENDING)
        .find()
    val trackPoints = arrayListOf<TrackPoint>()
    allPoint.forEach { pt ->
        pt.addLatLngPoint(TrackPoint.GeoPointFactory, pt.longitude, trackPoints)
    }

    return trackPoints
}
