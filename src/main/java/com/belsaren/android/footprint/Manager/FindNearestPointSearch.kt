/*
 * Finds the stored or live track point closest to a coordinate, as long as calculateDistance puts
 * it within maxDistance. A fixed box of about 1000 m half-width narrows the stored points in
 * Realm, whatever maxDistance is. Live locations from LocationDataRecorder must fall inside the
 * same box before their distance is checked. Results are deduplicated by dataTime, with stored
 * points winning, then sorted by distance, and excludeTime steps to the next match in that order.
 */
package com.belsaren.android.footprint.Manager

import android.content.Context
import com.belsaren.android.footprint.data.TrackDataProvider
import com.belsaren.android.footprint.location.LocationDataRecorder
import com.belsaren.android.footprint.model.StepDataRealmModel
import io.realm.kotlin.ext.query
import kotlin.math.cos

internal suspend fun RealmModelManager.findNearestPointSearch(
    providedContext: Context?,
    latitude: Double,
    longitude: Double,
    maxDistance: Double,
    excludeTime: Long
): StepDataRealmModel? {
    return try {
        val context = providedContext ?: this.context

        // 计算经纬度范围预筛选（固定 1000 米范围）

        val earthRadius = 111000.0 // meters per degree of latitude

        // 计算纬度变化范围（粗略，每度约111km）
        val latRange = 1000.0 / earthRadius

        // 计算经度变化范围（随纬度变化，使用指定的latitude）
        val lonRange = 1000.0 / (earthRadius * cos(Math.toRadians(latitude)).coerceAtLeast(0.01)) // 避免cos(0)

        val latMin = latitude - latRange
        val latMax = latitude + latRange
        val lonMin = longitude - lonRange
        val lonMax = longitude + lonRange


        val nearbyPointsWithDistance = mutableListOf<Pair<StepDataRealmModel, Double>>()

        // Query for latitude and longitude range
        val potentialPoints = realm.query<StepDataRealmModel>("latitude >= $0 AND latitude <= $1 AND longitude >= $2 AND longitude <= $3", latMin, latMax, lonMin, lonMax)
            .find()

        potentialPoints.forEach { point ->
            // 在预筛选结果上进行精确距离计算
            // 计算两点间的距离
            val distance = calculateDistance(latitude, longitude, point.latitude, point.longitude)

            // 如果距离小于等于最大允许距离，则添加到列表中
            if (distance <= maxDistance) {
                nearbyPointsWithDistance.add(Pair(point, distance))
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

                // Live locations bypass the Realm query, so they get the same box test before
                // calculateDistance and the maxDistance check.
                if (lat in latMin..latMax && lon in lonMin..lonMax) {
                    val distance = calculateDistance(latitude, longitude, lat, lon)
                    if (distance <= maxDistance) {
                        val newPoint = TrackDataProvider.getInstance(context).locationToStepData(location)
                        nearbyPointsWithDistance.add(Pair(newPoint, distance))
                    }
                }
            }
        }

        if (nearbyPointsWithDistance.isEmpty()) {
            return null
        }

        // Stored points were added first, so distinctBy keeps a stored point over a live one with
        // the same dataTime.
        val uniquePointsWithDistance = nearbyPointsWithDistance.distinctBy { it.first.dataTime }
        val sortedNearbyPoints = uniquePointsWithDistance.sortedBy { it.second }
        val allNearbyPoints = sortedNearbyPoints.map { it.first }

        return when {
            allNearbyPoints.isEmpty() -> null
            excludeTime > 0 && allNearbyPoints.size > 1 -> {
                val currentIndex = allNearbyPoints.indexOfFirst { it.dataTime == excludeTime }
                // An excludeTime at the last index wraps to index 0, so repeated calls cycle
                // through all matches.
                if (currentIndex >= 0) {
                    // 返回下一个最近的点，循环到开头
                    allNearbyPoints[(currentIndex + 1) % allNearbyPoints.size]
                } else {
                    // 如果找不到当前点，返回最近的点
                    allNearbyPoints.first()
                }
            }
            else -> {
                allNearbyPoints.first()
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
