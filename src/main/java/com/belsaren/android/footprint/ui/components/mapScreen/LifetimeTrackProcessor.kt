/*
 * Loads lifetime track points and photo points for the visible map area into the shared
 * MapScreenState, and gates delayed viewport updates so only the newest one runs. Each load
 * launches a coroutine that widens the bounds, then streams batches from the Realm manager into
 * state lists. A task id in state marks the current load. Batches, clears and cleanup from an
 * older id are ignored, so a newer load can take over at any time. The caller must set the task id
 * in state before starting a load, or every batch will be dropped.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import com.belsaren.android.footprint.Manager.RealmModelManager
import kotlinx.coroutines.Dispatchers
import com.belsaren.android.footprint.Manager.getPhotoPointsForViewportBatch
import com.belsaren.android.footprint.Manager.loadLifetimeViewportBatches
import com.belsaren.android.footprint.location.LocationDataRecorder
import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.mapscreen.MapScreenState
import geo.TrackPoint

class LifetimeTrackProcessor {
    /**
     * 加载地图视图区域内的足迹点
     */
    fun executeViewportLoad(
        state: MapScreenState,
        taskId: Long,
        minLat: Double,
        maxLat: Double,
        minLng: Double,
        maxLng: Double,
        zoomLevel: Double,
        screenWidth: Int,
        screenHeightParam: Int,
        coroutineScope: CoroutineScope,
        locationDataRecorder: LocationDataRecorder
    ): Job {
        // Launched in the caller's scope and returned so the caller can keep or cancel it; the
        // task-id checks below handle supersession without cancellation.
        val job = coroutineScope.launch {
            try {
                // 清空现有数据（只有当任务还是当前任务时才清空）
                if (state.viewportTaskId.value == taskId) {
                    // Skipped for a stale task so it cannot wipe points that a newer load has
                    // already begun filling.
                    state.lifetimePoints.value = emptyList()
                }

                val manager = RealmModelManager.getInstance()

                // 扩展加载范围（向外扩展 25%）
                val latRange = (maxLat - minLat) * 0.25
                val lngRange = (maxLng - minLng) * 0.25

                val allBatchPoints = ArrayList<TrackPoint>()
                var batchCount = 0

                manager.loadLifetimeViewportBatches(
                    maxLat = maxLat + latRange,
                    minLat = minLat - latRange,
                    maxLng = maxLng + lngRange,
                    minLng = minLng - lngRange,
                    screenHeightPx = screenHeightParam,
                    screenWidthPx = screenWidth,
                    onBatchReady = { batchPoints ->
                        if (state.viewportTaskId.value == taskId) {
                            batchCount++
                            allBatchPoints.addAll(batchPoints)
                            // Builds a new list rather than mutating, so the state holder receives
                            // a changed value on every batch.
                            state.lifetimePoints.value = state.lifetimePoints.value + batchPoints.toList()
                            state.loadedTaskId.value = taskId.toInt()
                            // Bumped once per applied batch so observers can react even when list
                            // equality alone would not signal a change.
                            state.lifetimeUpdateCount.value = state.lifetimeUpdateCount.value + 1
                        }
                    },
                    onCompletion = {
                        coroutineScope.launch(Dispatchers.Default) {
                            if (state.viewportTaskId.value != taskId) return@launch
                            // 查询独立表的今天数据（热备份）
                            val todayPoints = locationDataRecorder.getTodayPoints()
                            if (todayPoints.isNotEmpty()) {
                                allBatchPoints.addAll(todayPoints)
                                state.lifetimePoints.value = state.lifetimePoints.value + todayPoints.toList()
                                state.loadedTaskId.value = taskId.toInt()
                                state.lifetimeUpdateCount.value = state.lifetimeUpdateCount.value + 1
                            }
                            // Records the unpadded bounds and zoom, not the padded query area, and
                            // only after today's points are merged.
                            state.loadedBounds.value = Pair(Pair(minLat, maxLat), Pair(minLng, maxLng))
                            state.loadedZoomLevel.value = zoomLevel
                        }
                    },
                    // 当前任务已被新的加载替换时中止
                    isCancelled = { state.viewportTaskId.value != taskId }
                )

            } catch (e: Exception) {
                // Cancellation is rethrown so coroutine cancellation still propagates; any other
                // failure is only logged and the job ends normally.
                if (e is CancellationException) throw e
                Log.e("LifetimeTrackProcessor", "Viewport footprint load failed", e)
            } finally {
                // Cleanup happens only for the current task, so a finished older job cannot clear
                // the job handle or status of a newer one.
                if (state.viewportTaskId.value == taskId) {
                    state.viewportLoadJob.value = null
                    state.viewportLoadStatus.value = null
                }
            }
        }
        return job
    }


    /**
     * 加载地图视图区域内的照片点
     */
    fun executePhotoViewportLoad(
        state: MapScreenState,
        taskId: Long,
        minLat: Double,
        maxLat: Double,
        minLng: Double,
        maxLng: Double,
        screenWidth: Int,
        screenHeightParam: Int,
        coroutineScope: CoroutineScope
    ): Job {
        val job = coroutineScope.launch {
            try {
                // 清空现有数据（只有当任务还是当前任务时才清空）
                if (state.photoTaskId.value == taskId) {
                    state.photoPoints.value = emptyList()
                }

                val manager = RealmModelManager.getInstance()

                // 扩展加载范围（向外扩展 25%）
                val latRange = (maxLat - minLat) * 0.25
                val lngRange = (maxLng - minLng) * 0.25

                // Same 25% padding as the track load; the id is passed on narrowed to Int.
                manager.getPhotoPointsForViewportBatch(
                    maxLat = maxLat + latRange,
                    minLng = minLng - lngRange,
                    maxLng = maxLng + lngRange,
                    minLat = minLat - latRange,
                    screenWidthPx = screenWidth,
                    screenHeightPx = screenHeightParam,
                    taskId = taskId.toInt(),
                    onBatchReady = { batchPoints ->
                        if (state.photoTaskId.value == taskId) {
                            // Batches from a superseded photo task are dropped, so only the
                            // current task's results reach photoPoints.
                            state.photoPoints.value = state.photoPoints.value + batchPoints.toList()
                        }
                    },
                    // 当前任务已被新的加载替换时中止
                    isCancelled = { state.photoTaskId.value != taskId }
                )

            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Log.e("LifetimeTrackProcessor", "Viewport photo load failed", e)
            } finally {
                if (state.photoTaskId.value == taskId) {
                    state.photoLoadJob.value = null  // 完成加载，清除 loading 状态
                }
            }
        }
        return job
    }


    // 节流：等待后仅当该操作仍是最新的待执行操作时才执行
    suspend fun runThrottledUpdate(
        throttleInterval: Long,
        state: MapScreenState,
        updateAction: () -> Unit
    ) {
        // After the wait, the action runs only if it is still the exact lambda stored as pending;
        // a newer request replaces it and the older call does nothing.
        delay(throttleInterval)
        val currentAction = state.pendingViewportUpdate.value
        // Reference identity is used, so two separately created lambdas never match even if they
        // do the same thing.
        if (currentAction === updateAction) {
            updateAction()
        }
    }

    suspend fun runDelayedUpdate(
        state: MapScreenState,
        updateAction: () -> Unit
    ) {
        // Same gate as above with a fixed 300 ms delay instead of a caller-supplied interval.
        delay(300L)
        val currentAction = state.pendingViewportUpdate.value
        if (currentAction === updateAction) {
            updateAction()
        }
    }

    suspend fun runPhotoDelayedUpdate(
        state: MapScreenState,
        updateAction: () -> Unit
    ) {
        delay(300L)
        // Checks the separate photo slot, so photo and track updates never cancel each other.
        val currentAction = state.pendingPhotoUpdate.value
        if (currentAction === updateAction) {
            updateAction()
        }
    }

}
