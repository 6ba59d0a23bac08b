/*
 * Streams one photo location per screen-pixel-sized cell of a latitude/longitude box to a
 * callback, so dense areas are thinned before drawing. It pages through the photo records inside
 * the box in ascending dataTime order, up to 2000 per query, and uses the last seen dataTime as
 * the cursor for the next query. Each page fills a map from cell to the latest record in that
 * cell, and cells already sent are recorded and never sent again. Batches go out as they fill or
 * as time passes, and whatever remains is sent once paging ends, unless isCancelled reports true.
 */
package com.belsaren.android.footprint.Manager

import com.belsaren.android.footprint.model.PhotoDataRealmModel
import geo.TrackPoint
import io.realm.kotlin.ext.query
import io.realm.kotlin.query.Sort

/**
 *分批获取视口内的照片点数据（优化性能）
 *@param maxLat : 北维度
 *@param minLng : 西经度
 *@param maxLng : 东经度
 *@param minLat : 南维度
 *@param screenWidthPx : 屏幕宽度
 *@param screenHeightPx : 屏幕高度
 *@param taskId : 任务ID
 *@param isCancelled : 取消回调函数（params: -> Boolean）
 *@param onBatchReady : 回调当批次数据准备好（params:suspend (List<TrackPoint>) -> Unit）
 */
internal suspend fun RealmModelManager.getPhotoPointsForViewportBatch(
    maxLat: Double,
    minLng: Double,
    maxLng: Double,
    minLat: Double,
    screenWidthPx: Int,
    screenHeightPx: Int,
    taskId: Int,
    isCancelled: () -> Boolean,
    onBatchReady: suspend (List<TrackPoint>) -> Unit
) {

    // Most cells sent in one intermediate batch; queryLimit is the page size read from the
    // database on each loop.
    val batchSize = 1000
    val queryLimit = 2000
    // Holds, for each undelivered cell, the most recent record seen there; keys are (column
    // counted from the west edge, row counted from the south edge).
    val grid = mutableMapOf<Pair<Int, Int>, PhotoDataRealmModel>()
    // 已发送的格子
    val deliveredGrid = mutableSetOf<Pair<Int, Int>>()
    // Paging cursor: 0 means no page has been read yet, so the first query has no dataTime lower
    // bound.
    var lastTimestamp = 0L
    val scale = 1.0
    var totalFetched = 0
    // Whole seconds since the epoch, the same unit as currentTimeStamp below; marks when the last
    // batch went out.
    var lastEmitTime = System.currentTimeMillis() / 1000
    // At scale 1.0 one cell spans one screen pixel of the box, e.g. a box 0.1 degrees wide on a
    // 1000 px screen gives cells 0.0001 degrees wide.
    val cellWidth = ((maxLng - minLng) / screenWidthPx) * scale
    val cellHeight = ((maxLat - minLat) / screenHeightPx) * scale

    println("DEBUG_PHOTO: Start query Task[$taskId] Bounds: $minLat,$minLng - $maxLat,$maxLng")

    // DEBUG: 检查数据库中是否有数据
    realm.query<PhotoDataRealmModel>().count().find()

    // 不断从数据库查询，直到遍历完所有数据或被取消
    while (!isCancelled()) {
        // After the first page, only records strictly newer than the cursor are read, so each page
        // continues where the previous one ended.
        val results = if (lastTimestamp == 0L) {
            realm.query<PhotoDataRealmModel>(
                "latitude >= $0 && latitude <= $1 && longitude >= $2 && longitude <= $3",
                minLat, maxLat, minLng, maxLng
            )
                .sort("dataTime", Sort.ASCENDING)
                .limit(queryLimit)
                .find()
        } else {
            realm.query<PhotoDataRealmModel>(
                "latitude >= $0 && latitude <= $1 && longitude >= $2 && longitude <= $3 && dataTime > $4",
                minLat, maxLat, minLng, maxLng, lastTimestamp
            )
                .sort("dataTime", Sort.ASCENDING)
                .limit(queryLimit)
                .find()
        }

        println("DEBUG_PHOTO: Task[$taskId] Batch query returned ${results.size} items")

        // An empty page means every matching record has been read, and the loop exits to the final
        // emit.
        if (results.isEmpty()) break
        // A cancellation noticed after a query returns at once, sending nothing more, including
        // the final batch.
        if (isCancelled()) return

        // 遍历数据，更新格子数据
        results.forEach { item ->
            // x => lng, y => lat
            val cellX = ((item.longitude - minLng) / cellWidth).toInt() // (经度 - 最西经度) / 格子宽度
            // Example: with minLat 30.0 and cellHeight 0.0001, latitude 30.00035 falls in row 3.
            val cellY = ((item.latitude - minLat) / cellHeight).toInt() // (纬度 - 最南纬度) / 格子高度
            val cellKey = Pair(cellX, cellY)
            // A later record in the same undelivered cell replaces the earlier one, so the cell
            // keeps its newest record; records that land in delivered cells are dropped.
            if (!deliveredGrid.contains(cellKey)) { // 未发送过的格子，就放进去
                grid[cellKey] = item
            }
            // 更新时间戳 => List最新值
            lastTimestamp = item.dataTime
            totalFetched++
        }

        println("DEBUG_PHOTO: Task[$taskId] Processed $totalFetched items so far. GridMap size: ${grid.size}")
        // 更新最后处理的时间戳
        if (results.isNotEmpty()) {
            // Same value the loop already left in lastTimestamp, because the page is ascending and
            // its last item has the largest dataTime.
            lastTimestamp = results.last().dataTime
        }

        // 计算：待发送 = 所有格子 - 已发送
        val pendingKeys = grid.keys - deliveredGrid
        val currentTimeStamp = System.currentTimeMillis() / 1000

        // Skips emitting when fewer than batchSize cells wait and either none wait or at most 0.5
        // seconds have passed. Both times are whole seconds, so a partial batch goes out only once
        // they differ by 1. Example: 300 pending cells with lastEmitTime equal to now continue;
        // the same 300 one second later are emitted.
        if (pendingKeys.size < batchSize && (pendingKeys.isEmpty() || (currentTimeStamp - lastEmitTime) <= 0.5)) continue
        // 达到 batchSize，或者有部分数据且超过 0.5 秒没发送了

        // 取出一批数据
        val keysToEmit = pendingKeys.take(if (pendingKeys.size >= batchSize) batchSize else pendingKeys.size)

        // The chosen cells follow the iteration order of the grid keys; each becomes a TrackPoint
        // built longitude first.
        val batch = keysToEmit.map { key ->
            val item = grid[key]!!
            TrackPoint.fromLngLat(item.longitude, item.latitude)
        }


        // 标记为已发送
        deliveredGrid.addAll(keysToEmit)

        println("DEBUG_PHOTO: Task[$taskId] Emitting intermediate batch of ${batch.size}")
        // The cells are marked delivered before this call, so a later page never sends them again,
        // even if newer records fall in them.
        onBatchReady(batch)
        // The timer restarts only after the callback returns, so time spent in a suspended
        // callback does not count toward the next wait.
        lastEmitTime = currentTimeStamp
    }

    // 发送剩余的数据 - 注意：只在没有被取消的情况下发送
    if (!isCancelled()) {
        // After paging ends, every cell still pending goes out in one batch, regardless of
        // batchSize.
        val remainingKeys = grid.keys - deliveredGrid
        if (remainingKeys.isNotEmpty()) {
            val finalBatch = remainingKeys.map { key ->
                val item = grid[key]!!
                TrackPoint.fromLngLat(item.longitude, item.latitude)
            }
            println("DEBUG_PHOTO: Task[$taskId] Emitting FINAL batch of ${finalBatch.size}")
            onBatchReady(finalBatch)
        } else {
            println("DEBUG_PHOTO: Task[$taskId] No remaining data to emit")
        }
    } else {
        println("DEBUG_PHOTO: Task[$taskId] Cancelled before final emit")
    }

}
