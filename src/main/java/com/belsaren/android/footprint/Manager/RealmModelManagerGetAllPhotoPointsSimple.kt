/*
 * Turns every stored photo record into a TrackPoint, ordered by dataTime from earliest to latest.
 */
package com.belsaren.android.footprint.Manager

import com.belsaren.android.footprint.model.PhotoDataRealmModel
import geo.TrackPoint
import io.realm.kotlin.ext.query
import io.realm.kotlin.query.Sort

/**
 * 获取所有照片位置点（简化版本）
 *
 * @return 按时间排序的TrackPoint列表
 */
internal suspend fun RealmModelManager.getAllPhotoPointsSimple(): List<TrackPoint> {
    val photoDataList = realm.query<PhotoDataRealmModel>()
        .sort("dataTime", Sort.ASCENDING)
        .find()
    // Longitude is passed before latitude to match the fromLngLat argument order; all other record
    // fields, including dataTime, are left out of the point.
    return photoDataList.map {
        TrackPoint.fromLngLat(
            it.longitude,
            it.latitude
        )
    }
}
