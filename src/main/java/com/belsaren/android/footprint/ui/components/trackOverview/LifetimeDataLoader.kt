/*
 * Streams every stored step record as a map-wide set of points thinned to one record per screen
 * cell, for drawing the lifetime track overview. load() pages through the records in ascending
 * dataTime order and keeps the newest record for each cell in a map. After each page, new cells
 * are handed to onBatchReady in groups of 50, and the cells left over are flushed once the paging
 * ends. isCancelled is polled throughout, and a cancelled run returns without the final flush.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.model.StepDataRealmModel
import geo.TrackPoint
import io.realm.kotlin.ext.query
import io.realm.kotlin.query.Sort
import kotlinx.coroutines.yield

/**
 * Cancellation is read through isCancelled at fixed checkpoints. onBatchReady receives only
 * longitude and latitude, never the stored record.
 */
class LifetimeDataLoader(
    private val screenHeightPx: Int,
    private val screenWidthPx: Int,
    private val realmManager: RealmModelManager,
    private val isCancelled: () -> Boolean,
    private val onBatchReady: suspend (List<TrackPoint>) -> Unit
) {
    suspend fun load() {
    try {
        println("TrackOverview: 开始使用优化的全数据获取方法")

        // 1. 计算屏幕每个像素代表的经纬度范围
        val latitudePerPixel = (180.0 / screenHeightPx) * 2
        val longitudePerPixel = (360.0 / screenWidthPx) * 2

        // 2. 创建像素级过滤器（Key: 像素坐标, Value: 该像素最新的点）
        val pixelDensityFilter = mutableMapOf<Pair<Int, Int>, StepDataRealmModel>()

        // 3. 直接使用Realm原生查询获取数据总量
        val totalCount = realmManager.realm.query<StepDataRealmModel>("TRUEPREDICATE").count().find()

        println("TrackOverview: 总数据量: $totalCount")

        var lastDataTime = 0L
        var processedCount = 0
        var hasMore = true
        val minInterval = 50

        // 计算批量大小
        val batchSize = (totalCount / 10).toInt().coerceAtMost(500000).coerceAtLeast(1)

        // Holds the cells already emitted. A cell is never emitted twice, even if a newer record
        // replaces it later.
        val sentKeys = mutableSetOf<Pair<Int, Int>>()

        while (hasMore && !isCancelled()) {
            // 使用Realm原生查询 - 按时间升序获取数据
            val batch = if (lastDataTime == 0L) {
                realmManager.realm.query<StepDataRealmModel>("TRUEPREDICATE")
                    .sort("dataTime", Sort.ASCENDING) // 按时间升序
                    .find()
                    .take(batchSize)
            } else {
                // Later pages start one millisecond-unit after the last dataTime seen. Sorting the
                // whole result and then taking a prefix keeps the pages in time order.
                realmManager.realm.query<StepDataRealmModel>("dataTime >= $0 && dataTime <= $1", lastDataTime + 1, Long.MAX_VALUE)
                    .sort("dataTime", Sort.ASCENDING)
                    .find()
                    .take(batchSize)
            }

            if (batch.isEmpty()) {
                break
            }

            println("TrackOverview: 处理数据批次 lastDataTime: $lastDataTime, size: ${batch.size}, total processed: $processedCount")

            // 检查是否被取消
            if (isCancelled()) {
                println("TrackOverview: 数据加载被取消")
                return
            }

            // 4. 像素级降采样处理
            for (index in batch.indices) {
                // 检查是否被取消
                if (index % 1000 == 0 && isCancelled()) {
                    println("TrackOverview: 数据处理被取消")
                    return
                }

                val record = batch[index]

                // 计算像素坐标
                val pixelX = ((record.longitude.toDouble() + 180) / longitudePerPixel).toInt()
                val pixelY = ((record.latitude.toDouble() + 90) / latitudePerPixel).toInt()
                val pixelKey = Pair(pixelX, pixelY)

                // 更新该像素的最新点（基于时间）
                val existingRecord = pixelDensityFilter[pixelKey]
                // The strict comparison means that, of records with equal dataTime, the first one
                // seen stays.
                if (existingRecord == null || record.dataTime > existingRecord.dataTime) {
                    pixelDensityFilter[pixelKey] = record
                }
            }

            // 更新最后处理的数据时间
            if (batch.isNotEmpty()) {
                lastDataTime = batch.last().dataTime
            }

            processedCount += batch.size

            // 发送处理得到的数据
            val availableKeys = pixelDensityFilter.keys subtract sentKeys

            // Exactly 50 unsent cells are emitted per page, and only when at least 50 are waiting.
            // The surplus waits for later pages or the final flush.
            if (availableKeys.size >= minInterval) {
                println("TrackOverview: 发送数据批次 ${availableKeys.size} grid points available, returning $minInterval")

                val keysToSend = availableKeys.take(minInterval)
                val batchResult = keysToSend.map { key ->
                    val record = pixelDensityFilter[key]!!
                    TrackPoint(
                        record.longitude,
                        record.latitude,
                    )
                }

                sentKeys.addAll(keysToSend)
                onBatchReady(batchResult)
            }

            // 检查是否还有更多数据
            hasMore = batch.size >= batchSize

            // 每处理完一个批次，让出控制权给其他协程
            yield()
        }

        // 检查是否在循环结束后被取消
        if (isCancelled()) {
            println("TrackOverview: 数据加载在最终处理前被取消")
            return
        }

        // 处理剩余的未发送点
        val remainingKeys = pixelDensityFilter.keys subtract sentKeys
        // Sends every cell not yet emitted, in one batch of any size.
        if (remainingKeys.isNotEmpty()) {
            println("TrackOverview: 发送最终批次 ${remainingKeys.size} remaining points")
            val finalBatch = remainingKeys.map { key ->
                val record = pixelDensityFilter[key]!!
                TrackPoint(
                    record.longitude,
                    record.latitude,
                )
            }
            onBatchReady(finalBatch)
        }

        println("TrackOverview: 优化的全数据获取完成 - 原始数据: $processedCount, 过滤后: ${pixelDensityFilter.size}")
        println("TrackOverview: 像素密度 - 纬度/像素: $latitudePerPixel, 经度/像素: $longitudePerPixel")

    } catch (e: Exception) {
        println("TrackOverview: 优化的全数据获取失败: ${e.message}")
        e.printStackTrace()
    }
}
}
