/*
 * Streams stored step points inside a latitude/longitude viewport to a caller in batches, thinning
 * them to one model per screen-pixel-sized grid cell. The extension pages through the table in
 * ascending dataTime order, using the last dataTime seen as a cursor. It keeps the newest model
 * per cell in a map that lives across pages, and hands cells not yet sent to sendLifetimeBatch,
 * which converts them and marks them as sent. Batches go out when 3000 cells are waiting or the
 * one-second timer has run out, and a final flush sends the rest. Cancellation is polled
 * throughout and returns without calling onCompletion.
 */
package com.belsaren.android.footprint.Manager

import com.belsaren.android.footprint.addLatLngPoint
import com.belsaren.android.footprint.model.StepDataRealmModel
import geo.TrackPoint
import io.realm.kotlin.ext.query
import io.realm.kotlin.query.Sort
import kotlinx.coroutines.yield

/**
 * 遍历 [dataTime] 为游标，按经纬度窗口过滤；用格网去重后分批交给 [onBatchReady]。
 *
 * @param onCompletion 全表处理完成后调用；期间若 [isCancelled] 为真则提前返回。
 */
internal suspend fun RealmModelManager.loadLifetimeViewportBatches(
    maxLat: Double,
    minLat: Double,
    maxLng: Double,
    minLng: Double,
    screenHeightPx: Int,
    screenWidthPx: Int,
    isCancelled: () -> Boolean,
    onBatchReady: suspend (List<TrackPoint>) -> Unit,
    onCompletion: suspend () -> Unit,
) {
    // 计算格网大小
    val gridSizeLat = ((maxLat - minLat) / screenHeightPx) * (1.0)
    // Each cell spans one pixel; for example, a latitude span of 0.1 over 2000 px gives 0.00005
    // degrees per cell.
    val gridSizeLng = ((maxLng - minLng) / screenWidthPx) * (1.0)

    val totalCount = realm.query<StepDataRealmModel>().count().find()
    // The page size is a quarter of the whole table's row count, not of the viewport's rows, and
    // is at least 1; for example, 10,000 rows give 2,500 per page and 3 rows give 1.
    val limitPerQuery = (totalCount / 4).toInt().coerceAtLeast(1)
    val gridMap = mutableMapOf<Pair<Int, Int>, StepDataRealmModel>()
    // The cells already delivered; they are subtracted from gridMap's keys so no cell is sent
    // twice.
    val sentGrids = mutableSetOf<Pair<Int, Int>>()
    // A value of 0 marks the first page, which is queried without a dataTime bound.
    var lastDataTime = 0L
    val batchSize = 3000
    var totalProcessed = 0
    // Whole seconds since the epoch, used for the time-based flush.
    var lastBatchTime = System.currentTimeMillis() / 1000
    var hasMore = true

    println("lifetime: \u5f00\u59cb\u4f18\u5316\u67e5\u627e\u6570\u636e for viewport: lat[$minLat, $maxLat], lng[$minLng, $maxLng]")

    while (hasMore && !isCancelled()) {
        val query =
            if (lastDataTime == 0L) {
                "latitude >= $0 && latitude <= $1 && longitude >= $2 && longitude <= $3"
            } else {
                "latitude >= $0 && latitude <= $1 && longitude >= $2 && longitude <= $3 && dataTime > $4"
            }
        val args =
            if (lastDataTime == 0L) {
                arrayOf<Any?>(minLat, maxLat, minLng, maxLng)
            } else {
                arrayOf<Any?>(minLat, maxLat, minLng, maxLng, lastDataTime)
            }

        // Ascending order makes the last row the largest dataTime, which becomes the next page's
        // cursor.
        val data = realm.query<StepDataRealmModel>(query, *args)
            .sort("dataTime", Sort.ASCENDING)
            .limit(limitPerQuery)
            .find()
        // An empty page ends paging and falls through to the final flush.
        if (data.isEmpty()) break
        println("lifetime: \u5904\u7406\u6570\u636e\u6279\u6b21 lastDataTime: $lastDataTime, size: ${data.size}, total processed: $totalProcessed")

        if (isCancelled()) {
            println("lifetime: \u6570\u636e\u53d6\u6d88")
            return
        }

        // 构建格网数据，避免重复取值
        data.forEachIndexed { index, it ->
            if (index%10000 == 0) {
                println("lifetime: \u6570\u636e\u904d\u5386\u4e2d...")
                if (isCancelled()) {
                    println("lifetime: \u6570\u636e\u53d6\u6d88 at batch lastDataTime: $lastDataTime, index: $index")
                    return
                }
            }
            totalProcessed++
            val gridX = ((it.longitude - minLng) / gridSizeLng).toInt()
            val gridY = ((it.latitude - minLat) / gridSizeLat).toInt()
            val key = Pair(gridX, gridY)

            // 同格取最新 dataTime
            if (!gridMap.containsKey(key) || it.dataTime > gridMap[key]!!.dataTime) {
                gridMap[key] = it
            }

            if (index%10000 == 0) {
                // 定期取值并转换
                val currentBatchKeys = gridMap.keys - sentGrids

                var isTimeToSend = currentBatchKeys.size >= batchSize
                if (!isTimeToSend) {
                    // Both times are truncated seconds, so a difference of 2 is needed; 100 to 101
                    // does not send, 100 to 102 does.
                    val elapsedTime = (System.currentTimeMillis() / 1000) - lastBatchTime
                    if (elapsedTime > 1) {
                        println("lifetime: \u5df2\u7ecf\u7b49\u5f85\u4e861\u79d2\u4e86\uff0c\u76f4\u63a5\u5148\u52a0\u8f7d")
                        isTimeToSend = true
                    }
                }

                if (isTimeToSend) {
                    println("lifetime: \u53d1\u9001\u6570\u636e\u6279\u6b21 ${currentBatchKeys.size} grid points available, returning $batchSize")
                    // Only the first batchSize cells go now; the rest stay unsent for a later
                    // check.
                    val batchKeys = currentBatchKeys.take(batchSize)

                    sendLifetimeBatch(gridMap, batchKeys, sentGrids, onBatchReady)
                    lastBatchTime = System.currentTimeMillis() / 1000
                }
            }
        }
        if (isCancelled()) {
            println("lifetime: \u6570\u636e\u53d6\u6d88")
            return
        }
        lastDataTime = data.last().dataTime

        // 每批处理后也检查可发送数量
        val currentBatchKeys = gridMap.keys - sentGrids
        // At the page end, only a full batch is sent and the timer is neither checked nor reset.
        if (currentBatchKeys.size >= batchSize) {
            println("lifetime: \u53d1\u9001\u6570\u636e\u6279\u6b21 ${currentBatchKeys.size} grid points available, returning $batchSize")
            val batchKeys = currentBatchKeys.take(batchSize)

            sendLifetimeBatch(gridMap, batchKeys, sentGrids, onBatchReady)
        }

        // A short page means no rows remain past the cursor.
        if (data.size < limitPerQuery) hasMore = false

        if (isCancelled()) {
            println("lifetime: \u6570\u636e\u53d6\u6d88")
            return
        }

        // Suspends briefly so other coroutines can run between pages.
        yield()
    }

    if (isCancelled()) {
        println("lifetime: \u6570\u636e\u53d6\u6d88 cancelled before final batch")
        return
    }
    // 最终发送剩余的 points
    val remainingKeys = gridMap.keys - sentGrids
    // The final flush sends every remaining cell, whatever the count.
    if (remainingKeys.isNotEmpty()) {
        println("lifetime: \u53d1\u9001\u6700\u7ec8\u6279\u6b21 ${remainingKeys.size} remaining points")

        sendLifetimeBatch(gridMap, remainingKeys, sentGrids, onBatchReady)
    }
    println("lifetime: \u6570\u636e\u5904\u7406\u5b8c\u6210 total processed: $totalProcessed, final grid points: ${gridMap.size}")
    // onCompletion runs only when the whole pass finished without cancellation.
    if (!isCancelled()) {
        onCompletion()
    }
}

/**  按格网键从 [gridMap] 取模型，转换为 [TrackPoint]，记入 [sentGrids] 并调用 [onBatchReady]。 */
private suspend fun sendLifetimeBatch(
    gridMap: Map<Pair<Int, Int>, StepDataRealmModel>,
    batchKeys: Collection<Pair<Int, Int>>,
    sentGrids: MutableSet<Pair<Int, Int>>,
    onBatchReady: suspend (List<TrackPoint>) -> Unit,
) {
    val latLngList = ArrayList<TrackPoint>(batchKeys.size)
    batchKeys.forEach { key ->
        val model = gridMap[key]!!
        model.addLatLngPoint(TrackPoint.GeoPointFactory, model.longitude, latLngList)
    }
    // Cells are marked as sent before the callback runs.
    sentGrids.addAll(batchKeys)
    onBatchReady(latLngList)
}
