/*
 * Draws lifetime track points as dot scatter overlays on a Tencent map, one overlay per batch.
 * State lives in three caller-owned MutableStates: the task id last rendered, the overlays added
 * so far, and how many batches have been drawn. Outside lifetime mode (filter not 0, or the detail
 * panel shown), it removes every overlay and resets that state. Otherwise it resets when a new
 * task's batches arrive, then draws only the batches added since the previous call.
 */
package com.belsaren.android.footprint.map.tencent

import androidx.compose.runtime.MutableState
import app.browser.CoordinateConverter
import com.tencent.map.sdk.utilities.visualization.datamodels.ScatterLatLng
import com.tencent.map.sdk.utilities.visualization.scatterplot.DotScatterPlotOverlay
import com.tencent.map.sdk.utilities.visualization.scatterplot.DotScatterPlotOverlayProvider
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import geo.TrackPoint

/**
 * 渲染 Lifetime 视图的数据（散点）
 */
public fun renderLifetimeOverlays(
    tencentMap: TencentMap?,
    selectedFilter: Int,
    showDetailPanel: Boolean,
    lifetimeTaskId: Int,
    lifetimeBatchTaskId: Int,
    lifetimeDataBatches: List<List<TrackPoint>>,
    colorInt: Int,
    spotOpacity: Double,
    lastRenderedTaskId: MutableState<Int>,
    scatterOverlayList: MutableState<MutableList<DotScatterPlotOverlay>>,
    renderedBatchesCount: MutableState<Int>
) {
    // With no map, nothing is drawn or cleared, and the state stays as it was.
    val map = tencentMap ?: return

    // 只有在 Lifetime 模式下才渲染
    if (selectedFilter != 0 || showDetailPanel) {
        // 如果不在 Lifetime 模式，清理资源
        if (scatterOverlayList.value.isNotEmpty() || lastRenderedTaskId.value != -1) {
            // -1 marks "nothing rendered", so the guard above skips repeat cleanup once reset.
            scatterOverlayList.value.forEach { it.remove() }
            scatterOverlayList.value.clear()
            lastRenderedTaskId.value = -1
            renderedBatchesCount.value = 0
        }
        return
    }

    // 1. 检查任务 ID 是否发生变化（重置状态）
    if (lifetimeTaskId != lastRenderedTaskId.value) {
        // 检查是否是当前正在加载的任务
        val isCurrentLoadingTask = (lifetimeTaskId == lifetimeBatchTaskId)
        // If the batches still belong to another task, state is left as is, and the rendering
        // check below fails, so nothing is drawn until the batch task id catches up.
        if (isCurrentLoadingTask) {
            // 清除旧覆盖物
            scatterOverlayList.value.forEach { it.remove() }
            scatterOverlayList.value.clear()
            lastRenderedTaskId.value = lifetimeTaskId
            renderedBatchesCount.value = 0
            println("LIFETIME_DEBUG: [Renderer] Task changed to ${lifetimeTaskId}. Cleared old overlays.")
        }
    }

    // 2. 增量渲染批次
    // 只渲染当前任务的数据（防止加载旧任务时渲染新任务数据，或反之）
    // 注意：如果 lifetimeDataBatches 是空的（刚加载新任务），我们也不渲染
    if (lifetimeTaskId == lifetimeBatchTaskId && lifetimeTaskId == lastRenderedTaskId.value) {
        val currentBatches = lifetimeDataBatches
        val totalBatches = currentBatches.size
        // The count is the index of the first undrawn batch: with 3 drawn and the list grown to 5,
        // indices 3 and 4 are drawn and the count becomes 5.
        val lastRenderedIndex = renderedBatchesCount.value

        // If the list is shorter than the count, nothing is drawn and the count is kept.
        if (totalBatches > lastRenderedIndex) {
            println("LIFETIME_DEBUG: [Renderer] Rendering batches from $lastRenderedIndex to ${totalBatches - 1}")
            
            // 增量渲染新的批次
            for (index in lastRenderedIndex until totalBatches) {
                val batch = currentBatches[index]
                // Empty batches add no overlay but are still counted through totalBatches.
                if (batch.isNotEmpty()) {
                    val batchScatterData = mutableListOf<ScatterLatLng>()
                    for (point in batch) {
                        // 在收集数据时就完成坐标转换
                        val gcj02Coord = CoordinateConverter.convert(point.x, point.y)
                        // The pair is read as longitude first, latitude second, so the order is
                        // swapped for LatLng below.
                        val gcj02Lng = gcj02Coord.first.toDouble()
                        val gcj02Lat = gcj02Coord.second.toDouble()
                        
                        // ScatterLatLng 构造函数（使用 weight = 0）
                        val scatterLatLng = ScatterLatLng(
                            LatLng(gcj02Lat, gcj02Lng),
                            0
                        )
                        batchScatterData.add(scatterLatLng)
                    }
                    
                    // Each overlay is drawn in one colour, at radius 2, for zoom levels 3 to 20.
                    val overlay = map.addVectorOverlay(
                        DotScatterPlotOverlayProvider()
                            .data(batchScatterData)
                            .colors(IntArray(1) { colorInt })
                            .radius(2)
                            .opacity(spotOpacity.toFloat())
                            .visibility(true)
                            .minZoom(3)
                            .maxZoom(20)
                            .zIndex(2)
                    ) as DotScatterPlotOverlay?
                    
                    if (overlay != null) {
                        // A null overlay is dropped, yet its batch still counts as rendered and is
                        // not retried.
                        scatterOverlayList.value.add(overlay)
                    }
                }
            }
            renderedBatchesCount.value = totalBatches
        }
    }
}
