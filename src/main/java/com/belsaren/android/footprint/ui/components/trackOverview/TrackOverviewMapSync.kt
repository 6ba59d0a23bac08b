/*
 * Redraws a track on a Mapbox map and then moves the camera, based on a list of points and a time
 * filter value. Nothing happens until the map is flagged ready and the map and both annotation
 * managers are present. It then deletes all existing annotations and draws either polyline
 * segments (filter 0 or 1) or one circle per point (any other value). Filter 0 fits the camera to
 * the points; other values reset it to a fixed wide view.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import com.mapbox.maps.plugin.annotation.generated.CircleAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.CircleAnnotationOptions
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationOptions
import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.map.mapbox.MapCameraHelper
import com.belsaren.android.footprint.map.mapbox.MapboxRenderers
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapboxMap
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import geo.TrackPoint
import app.prefs.PrefsStore

suspend fun trackOverviewMapSync(
    trackPoints: List<TrackPoint>,
    timeFilter: Int,
    isMapReady: MutableState<Boolean>,
    mapboxMap: MutableState<MapboxMap?>,
    polylineAnnotationManager: MutableState<PolylineAnnotationManager?>,
    circleAnnotationManager: MutableState<CircleAnnotationManager?>,
) {
    // If any state is missing, the existing annotations stay as they were.
    if (!isMapReady.value) return
    val map = mapboxMap.value ?: return
    val polylineManager = polylineAnnotationManager.value ?: return
    val circleManager = circleAnnotationManager.value ?: return
    
    // 清除之前的轨迹
    polylineManager.deleteAll()
    circleManager.deleteAll()
    
    if (trackPoints.isNotEmpty()) {
        val mapboxPoints = trackPoints.map { Point.fromLngLat(it.longitude, it.latitude) }
        
        // 根据时间过滤方法绘制轨迹（使用红色 #FF6B6B）
        when (timeFilter) {
            0, 1 -> {
                // 绘制线（滤掉间距大的点）
                val maxDistance = if (timeFilter == 1) {
                    maxOf(PrefsStore.sharedInstance.mapDrawLineDistanceFilter.toDouble(), 50_000.0)
                } else {
                    PrefsStore.sharedInstance.mapDrawLineDistanceFilter.toDouble()
                }
                // Walks consecutive pairs and starts a new segment at each gap larger than
                // maxDistance. For example, with a 5000 m threshold, a 10 km jump closes one
                // segment and starts the next at the far point.
                val segments = if (trackPoints.size > 1) {
                    val result = mutableListOf<List<TrackPoint>>()
                    var currentSegment = mutableListOf(trackPoints[0])
                    
                    for (i in 1 until trackPoints.size) {
                        val prevPoint = trackPoints[i - 1]
                        val currentPoint = trackPoints[i]
                        
                        // 计算两点之间的距离（使用 Haversine 公式）
                        val latDiff = Math.toRadians(currentPoint.latitude - prevPoint.latitude)
                        val lonDiff = Math.toRadians(currentPoint.longitude - prevPoint.longitude)
                        val a = sin(latDiff / 2) * sin(latDiff / 2) +
                                cos(Math.toRadians(prevPoint.latitude)) * cos(Math.toRadians(currentPoint.latitude)) *
                                sin(lonDiff / 2) * sin(lonDiff / 2)
                        val c = 2 * atan2(sqrt(a), sqrt(1 - a))
                        // Example: two points 0.01° of latitude apart give latDiff ≈ 0.0001745
                        // rad, c ≈ 0.0001745 and a distance of about 1112 m.
                        val distance = 6371000.0 * c // 地球半径（米）
                        
                        // A gap exactly equal to maxDistance still joins the segment.
                        if (distance <= maxDistance) {
                            currentSegment.add(currentPoint)
                        } else {
                            if (currentSegment.isNotEmpty()) {
                                result.add(currentSegment.toList())
                            }
                            currentSegment = mutableListOf(currentPoint)
                        }
                    }
                    // The last open segment is added here, because the loop only closes a segment
                    // when it finds a gap.
                    if (currentSegment.isNotEmpty()) {
                        result.add(currentSegment.toList())
                    }
                    result
                } else {
                    // A lone point becomes a one-point segment, which the size check below skips,
                    // so no line is drawn.
                    if (trackPoints.isNotEmpty()) listOf(trackPoints) else emptyList()
                }
                
                if (segments.isNotEmpty()) {
                    // 绘制多条线段，使用小线宽
                    val lineColor = MapboxRenderers.hexToArgb(1.0, "#FF6B6B")
                    // Segments with fewer than two points, such as an isolated point between two
                    // large gaps, produce no line.
                    segments.forEach { segment ->
                        if (segment.size >= 2) {
                            val segmentPoints = segment.map { Point.fromLngLat(it.longitude, it.latitude) }
                            val options = PolylineAnnotationOptions().apply {
                                withPoints(segmentPoints)
                                withLineColor(lineColor)
                                withLineWidth(2.0) // 使用小线宽
                            }
                            polylineManager.create(options)
                        }
                    }
                }
            }
            else -> {
                // 绘制点（红色 #FF6B6B）
                val circleColor = MapboxRenderers.hexToArgb(1.0, "#FF6B6B")
                val circleOptions = mapboxPoints.map { point ->
                    val circleOption = CircleAnnotationOptions().apply {
                        withPoint(point)
                        withCircleRadius(3.0)
                        withCircleColor(circleColor) // 红色
                        withCircleStrokeWidth(0.0)
                    }
                    circleOption
                }
                // All circles are created in one batch call.
                circleManager.create(circleOptions)
            }
        }
        
        // 显示相机以适应所有标记
        if (timeFilter == 0) {
            MapCameraHelper.fitPoints(
                map,
                mapboxPoints,
                false,
                100,
                50,
                100,
                pitchParam = null,
            )
        } else {
            // Any non-zero filter ignores where the points lie and uses a fixed view at longitude
            // 105, latitude 35, zoom 2.5, with pitch and bearing set to 0.
            val defaultPosition = com.mapbox.geojson.Point.fromLngLat(105.0, 35.0)
            val defaultCamera = CameraOptions.Builder()
                .center(defaultPosition)
                .zoom(2.5)
                .pitch(0.0)
                .bearing(0.0)
                .build()
            map.setCamera(defaultCamera)
        }
    } else {
        // 没有数据时，恢复到默认视图
        if (timeFilter != 0) {
            // With no points and filter 0, the camera stays where it is. This reset, unlike the
            // one above, leaves pitch and bearing unchanged.
            val defaultCamera = CameraOptions.Builder()
                .center(com.mapbox.geojson.Point.fromLngLat(105.0, 35.0))
                .zoom(2.5)
                .build()
            map.setCamera(defaultCamera)
        }
    }
}
