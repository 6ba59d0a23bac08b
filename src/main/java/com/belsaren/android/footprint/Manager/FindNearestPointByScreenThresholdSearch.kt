/*
 * Finds the stored or live track point that lies inside an ellipse around a target coordinate,
 * whose half-axes are the latitude and longitude thresholds. A Realm box query narrows the stored
 * points, and an ellipse test then keeps the exact matches. Live locations from
 * LocationDataRecorder pass the same two tests and are then converted by TrackDataProvider.
 * Matches are deduplicated by dataTime and sorted by normalized distance, and excludeTime lets
 * repeated calls step through them one by one.
 */
package com.belsaren.android.footprint.Manager

import android.content.Context
import com.belsaren.android.footprint.data.TrackDataProvider
import com.belsaren.android.footprint.location.LocationDataRecorder
import com.belsaren.android.footprint.model.StepDataRealmModel
import io.realm.kotlin.ext.query

/**
 * 查找指定经纬度附近的数据点，根据屏幕缩放等级判断是否重叠
 * @param latitude 目标纬度
 * @param latitudeThreshold 纬度阈值
 * @param longitude 目标经度
 * @param longitudeThreshold 经度阈值
 * @param excludeTime 需要排除的时间，用于获取下一个数据点
 * @return 返回最近的数据点，若无则返回null
 */
internal suspend fun RealmModelManager.findNearestPointByScreenThresholdSearch(
    providedContext: Context?,
    latitude: Double,
    latitudeThreshold: Double,
    longitude: Double,
    longitudeThreshold: Double,
    excludeTime: Long
): StepDataRealmModel? {
    return try {
        // When both the given context and the manager's context are null, the live-location part
        // is skipped and only stored points are searched.
        val context = providedContext ?: this.context

                // --- 矩形预筛选逻辑 ---
        val latMin = latitude - latitudeThreshold
        val latMax = latitude + latitudeThreshold
        val lonMin = longitude - longitudeThreshold
        val lonMax = longitude + longitudeThreshold

        // Query for latitude and longitude range
        val potentialPoints = realm.query<StepDataRealmModel>("latitude >= $0 AND latitude <= $1 AND longitude >= $2 AND longitude <= $3", latMin, latMax, lonMin, lonMax).find()
        // 收集所有在矩形内的点
        val allNearbyPoints = mutableListOf<Pair<StepDataRealmModel, Double>>()

                        potentialPoints.forEach { point ->
            // 计算椭圆距离公式，进行精确判断
            val latFactor = (point.latitude - latitude) / latitudeThreshold
            val lonFactor = (point.longitude - longitude) / longitudeThreshold
            val ellipseDistance = latFactor * latFactor + lonFactor * lonFactor

            // 如果椭圆距离小于等于1，则添加到结果中
            if (ellipseDistance <= 1.0) {
                allNearbyPoints.add(Pair(point,ellipseDistance))
            }
        }

        if (context != null) {
            // 从 LocationDataRecorder 中获取实时位置
            val locationDataRecorder = LocationDataRecorder.getInstance(context)
            val currentLocations = locationDataRecorder.getLocationsNow()
            currentLocations.forEach { location ->
                // 在预筛选结果上进行精确距离计算
                val lat = location.latitude
                val lon = location.longitude

                // Live locations are not part of the Realm query, so the box test and the ellipse
                // test are repeated here by hand.
                if (lat >= latMin && lat <= latMax && lon >= lonMin && lon <= lonMax) {
                    val latFactor = (location.latitude - latitude) / latitudeThreshold
                    val lonFactor = (location.longitude - longitude) / longitudeThreshold
                    val ellipseDistance = latFactor * latFactor + lonFactor * lonFactor
                    if (ellipseDistance <= 1.0) {
                        val newPoint = TrackDataProvider.getInstance(context).locationToStepData(location)
                        allNearbyPoints.add(Pair(newPoint,ellipseDistance))
                    }
                }
            }
        }

        if (allNearbyPoints.isEmpty()) {
            return null
        }

        // 按时间戳去重
        val uniquePointsWithDistance = allNearbyPoints.distinctBy { it.first.dataTime }

        // 按距离排序
        val sortedNearbyPoints = uniquePointsWithDistance.sortedBy { it.second }.map { it.first }

        // 处理排序后的列表
        return when {
            sortedNearbyPoints.isEmpty() -> null
            excludeTime > 0 && sortedNearbyPoints.size > 1 -> {
                // With three matches and excludeTime at index 2, (2 + 1) % 3 = 0, so repeated
                // calls cycle through every match in distance order.
                val currentIndex = sortedNearbyPoints.indexOfFirst { it.dataTime == excludeTime }
                if (currentIndex >= 0) {
                    // 返回下一个最近的点，循环到开头
                    sortedNearbyPoints[(currentIndex + 1) % sortedNearbyPoints.size]
                } else {
                    // 如果找不到当前点，返回最近的点
                    sortedNearbyPoints.first()
                }
            }
            else -> {
                sortedNearbyPoints.first()
            }
        }
    } catch (e: Exception) {
        // Any exception ends the search with null after the stack trace is printed.
        e.printStackTrace()
        null
    }
}
