/*
 * Reads lifetime totals from the track provider, stores them in the map state and picks a loading
 * strategy from the point count. Only the full-load strategy loads anything here. It cancels any
 * viewport loading, bumps a task counter, replaces the segments with every point, then bumps a
 * refresh counter. Any exception is only printed.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import com.belsaren.android.footprint.data.TrackDataProvider
import kotlinx.coroutines.CoroutineScope
import app.mapscreen.MapScreenState

suspend fun CoroutineScope.loadLifetimeData(
    trackDataProvider:TrackDataProvider,
    state: MapScreenState
) {
    try {
        // 1. 获取生命周期统计数据
        val stats = trackDataProvider.getLifetimeStats()
        val dataCount = stats.totalCount
        state.lastUpdateTime.value = dataCount
        state.headingDelta.value = stats.totalDistance
        state.accuracy.value = stats.maxSpeed
        // 2. 根据数据量确定加载策略
        state.loadingStrategy.value = when {
            // Bounds are exclusive: 80,000 points gives FULL_LOAD, 250,000 gives FAST_VIEWPORT,
            // and 500,000 or more gives NORMAL_VIEWPORT.
            dataCount < 100_000L -> {
                // 小数据量：全量加载
                TrackUtils.LifetimeLoadingStrategy.FULL_LOAD
            }
            dataCount < 500_000L -> {
                // 中等数据量：快速加载视野内数据
                TrackUtils.LifetimeLoadingStrategy.FAST_VIEWPORT
            }
            else -> {
                // 大数据量：正常加载视野内数据
                TrackUtils.LifetimeLoadingStrategy.NORMAL_VIEWPORT
            }
        }

        // 3. 根据策略加载数据
        println("lifetime: 数据量 ${dataCount}，加载策略: ${state.loadingStrategy.value}")

        // Viewport strategies fall to the empty branch, so they are left for other code to load.
        when (state.loadingStrategy.value) {
            TrackUtils.LifetimeLoadingStrategy.FULL_LOAD -> {
                println("lifetime: FULL_LOAD 模式，开始全量加载...")

                //取消原有视野加载
                state.dataSource.value?.cancel(null)
                state.dataSource.value = null
                state.setOnAction(null)

                // Incrementing before the load gives this run a fresh ID, which is later copied
                // into zoomLevel.
                state.lastSaveTime.value++//更新TaskID
                val taskID = state.lastSaveTime.value
                // 全量加载所有数据
                val allSegments2 = trackDataProvider.getLifetimeTrackAll()

                // All points become one segment, replacing any earlier segments.
                state.segments.value = listOf(allSegments2)

                state.zoomLevel.value = taskID.toInt()
                //刷新展示图层
                state.pendingZoom.value++

                println("lifetime: FULL_LOAD 完成，共 ${allSegments2.size} 个点，TaskID: ${taskID}")
            }

            else -> {}
        }

    } catch (e: Exception) {
        // State fields already written before the failure keep their new values.
        println("Failed to load lifetime data: ${e.message}")
    }

}
