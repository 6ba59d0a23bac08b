/*
 * Draws the lifetime track incrementally as one MultiPoint circle layer on a Mapbox style, from
 * batches of TrackPoints. The caller owns the MutableState holders for the last rendered task id,
 * the rendered batch count and the accumulated points, and these persist across calls. Because of
 * that, each call converts only the batches past the count and then writes the whole accumulated
 * set into the GeoJSON source. A new task id resets that state and removes the layer and source,
 * but only once the batch list carries the same id. Leaving filter 0 or opening the detail panel
 * clears everything and sets the task id to -1. When the source or layer is missing from the
 * current style, it is rebuilt from the accumulated points.
 */
package com.belsaren.android.footprint.map.mapbox

import androidx.compose.runtime.MutableState
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.layers.addLayerBelow
import com.mapbox.maps.extension.style.layers.generated.CircleLayer
import com.mapbox.maps.extension.style.layers.generated.circleLayer
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.layers.getLayerAs
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.generated.geoJsonSource
import com.mapbox.maps.extension.style.sources.getSource
import com.mapbox.maps.extension.style.sources.getSourceAs
import geo.TrackPoint
import model.TrackStyle

// ===== Lifetime 轨迹渲染与清理逻辑 =====
// 处理切换页面时的清理工作
internal suspend fun renderLifetimeLayers(
    map: MapboxMap?,
    selectedFilter: Int,
    showDetailPanel: Boolean,
    lifetimeTaskId: Int,
    lifetimeBatchTaskId: Int,
    layerId: String,
    sourceId: String,
    lifetimeDataBatches: List<List<TrackPoint>>,
    lastRenderedTaskId: MutableState<Int>,
    accumulatedPoints: MutableState<MutableList<Point>>,
    renderedBatchesCount: MutableState<Int>,
    styleLoadVersion: Int,
    trackStyle: TrackStyle,
    spotOpacity: Double
) {
    // Without a map nothing is drawn or removed, and the persistent state is also left untouched.
    if (map == null) return

    // 如果是 Lifetime 模式 (selectedFilter == 0) 且不是详情面板打开状态，则渲染
    if (selectedFilter == 0 && !showDetailPanel) {
        val currentTaskId = lifetimeTaskId

        // 检查任务ID是否匹配
        val taskIdMatches = currentTaskId == lifetimeBatchTaskId

        // 检测任务ID变化，如果变化则清除之前的数据
        if (currentTaskId != lastRenderedTaskId.value && taskIdMatches) {
            // If lifetimeBatchTaskId still holds the old id, this reset waits and nothing renders
            // until the two ids match. Clearing here and zeroing the count below makes the loop
            // reconvert every batch from index 0.
            accumulatedPoints.value.clear()
            // The layer is removed before the source it reads from. A failed removal does not stop
            // the reset.
            try {
                map.style?.removeStyleLayer(layerId)
                map.style?.removeStyleSource(sourceId)
            } catch (e: Exception) { /* ignore removal errors */
            }
            lastRenderedTaskId.value = currentTaskId
            renderedBatchesCount.value = 0
            println("LIFETIME_DEBUG: [MapboxRenderer] Task changed to $currentTaskId. Cleared old data.")
        }

        // 只有任务ID匹配时才进行渲染
        if (taskIdMatches && currentTaskId == lastRenderedTaskId.value) {

            // renderedBatchesCount records how many leading batches are already in
            // accumulatedPoints.
            val totalBatches = lifetimeDataBatches.size

            // 如果没有批次数据或需要重置
            if (totalBatches == 0 || totalBatches <= renderedBatchesCount.value) {
                // 如果批次数不对应，重置渲染计数
                if (totalBatches < renderedBatchesCount.value) {
                    // Fewer batches than already rendered, for example 3 against a count of 5,
                    // means the list was replaced. Zeroing the count lets the next branch (3 > 0)
                    // rebuild from batch 0 in this same call.
                    renderedBatchesCount.value = 0
                    accumulatedPoints.value.clear()
                }

                // 空状态：清空点列表
                else if (totalBatches == 0) {
                    // The source is emptied directly here because the next branch cannot run when
                    // 0 > 0 is false, so hasNewPoints stays false.
                    renderedBatchesCount.value = 0
                    accumulatedPoints.value.clear()

                    // 更新 Source 为空
                    val emptyFeature =
                        Feature.fromGeometry(com.mapbox.geojson.MultiPoint.fromLngLats(emptyList()))
                    map.style?.let { style ->
                        style.getSourceAs<GeoJsonSource>(sourceId)?.feature(emptyFeature, "")
                    }
                }
            }

            // 如果有新批次需要渲染
            var hasNewPoints = false
            // For example, a count of 2 with 5 batches converts batches 2, 3 and 4, appends their
            // points, and sets the count to 5.
            if (totalBatches > renderedBatchesCount.value) {
                println("LIFETIME_DEBUG: [MapboxRenderer] Rendering batches from ${renderedBatchesCount.value} to ${totalBatches - 1}")

                // 累积所有新点
                for (i in renderedBatchesCount.value until totalBatches) {
                    val batch = lifetimeDataBatches[i]
                    // Empty batches add no points but are still counted as rendered.
                    if (batch.isNotEmpty()) {
                        // 转换当前批次并加入累积列表
                        val batchPoints = batch.map { Point.fromLngLat(it.longitude, it.latitude) }
                        // The TrackPoint coordinates are passed longitude first, as
                        // Point.fromLngLat expects.
                        accumulatedPoints.value.addAll(batchPoints)
                    }
                }
                renderedBatchesCount.value = totalBatches
                // This is set even when every new batch was empty, so the source is still
                // rewritten.
                hasNewPoints = true
            }

            // 更新地图图层 (属性或数据)
            map.style?.let { style ->
                // 获取图层和数据源
                // GeoJsonSource 的 data 更新必须是 JSON string 或 Feature
                val layer = style.getLayerAs<CircleLayer>(layerId)
                val existingSource = style.getSourceAs<GeoJsonSource>(sourceId)

                // The in-place update needs both the source and the layer. If either is missing,
                // the else branch recreates only what is absent.
                if (existingSource != null && layer != null) {
                    // 1. 更新数据 (如果有新批次)
                    if (hasNewPoints) {
                        val fullFeature = if (accumulatedPoints.value.isNotEmpty()) {
                            val multiPoint =
                                com.mapbox.geojson.MultiPoint.fromLngLats(accumulatedPoints.value)
                            Feature.fromGeometry(multiPoint)
                        } else {
                            val multiPoint =
                                com.mapbox.geojson.MultiPoint.fromLngLats(emptyList<Point>())
                            Feature.fromGeometry(multiPoint)
                        }
                        // The whole accumulated set is sent each time, not just the new batch,
                        // because feature() replaces the source's data.
                        existingSource.feature(fullFeature, "")
                    }

                    // 2. 更新属性
                    layer.circleColor(MapboxRenderers.hexToArgb(spotOpacity, trackStyle.color))
                    // Colour and opacity are reapplied on every call, so changes to trackStyle or
                    // spotOpacity appear even without new batches.
                    layer.circleOpacity(spotOpacity)
                } else {
                    // 如果 Source 或 Layer 不存在，重新创建
                    println("LIFETIME_DEBUG: [MapboxRenderer] Recreating layer/source (Style version: $styleLoadVersion)")

                    // 准备初始 Feature
                    val fullFeature = if (accumulatedPoints.value.isNotEmpty()) {
                        val multiPoint =
                            com.mapbox.geojson.MultiPoint.fromLngLats(accumulatedPoints.value)
                        Feature.fromGeometry(multiPoint)
                    } else {
                        val multiPoint =
                            com.mapbox.geojson.MultiPoint.fromLngLats(emptyList<Point>())
                        Feature.fromGeometry(multiPoint)
                    }

                    // An existing source only has its data replaced, which avoids adding a
                    // duplicate id.
                    if (style.getSource(sourceId) == null) {
                        val newRenderSource = geoJsonSource(sourceId) {
                            feature(fullFeature)
                        }
                        style.addSource(newRenderSource)
                    } else {
                        // 使用 getSourceAs<GeoJsonSource> 获取并更新
                        val renderSource = style.getSourceAs<GeoJsonSource>(sourceId)
                        renderSource?.feature(fullFeature, "")
                    }

                    if (style.getLayer(layerId) == null) {
                        val newLayer = circleLayer(layerId, sourceId) {
                            // A radius of 1.0 draws each point as a small dot.
                            circleRadius(1.0)
                            circleColor(MapboxRenderers.hexToArgb(spotOpacity, trackStyle.color))
                            circleOpacity(spotOpacity)
                        }
                        try {
                            // Placing the layer below the location indicator keeps that indicator
                            // drawn on top. If this call throws, the layer is added at the top of
                            // the style instead.
                            style.addLayerBelow(newLayer, "mapbox-location-indicator-layer")
                        } catch (e1: Exception) {
                            style.addLayer(newLayer)
                        }
                    }
                }
            }
        }
    } else {
        // 如果切换到其他模式，或处于详情面板模式，清除 Lifetime 数据
        if (accumulatedPoints.value.isNotEmpty() || lastRenderedTaskId.value != -1) {
            // The guard stops repeated calls in other modes from doing work again once the points
            // are empty and the id is -1.
            accumulatedPoints.value.clear()
            try {
                map.style?.removeStyleLayer(layerId)
                map.style?.removeStyleSource(sourceId)
            } catch (e: Exception) { /* ignore */
            }
            // -1 marks that no task is rendered, so returning to filter 0 counts as a task change
            // whenever the current task id differs from -1.
            lastRenderedTaskId.value = -1
            renderedBatchesCount.value = 0
        }
    }
}
