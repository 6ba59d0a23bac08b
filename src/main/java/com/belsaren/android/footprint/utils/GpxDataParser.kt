/*
 * Streams a GPX document from a content URI through an XML pull parser, turning each track point
 * into a StepDataRealmModel and writing the models to Realm in batches of 5000. A
 * GpxParserStrategy, chosen from the root element, supplies the tag names, parses coordinates,
 * time, elevation, speed and heading, and may convert coordinates. A point is dropped if it lies
 * under 20 m from the last kept point, and it is counted as a duplicate if its timestamp was
 * already kept. Progress goes to an optional callback, and coroutine cancellation is rethrown
 * rather than reported as a failed parse.
 */
package com.belsaren.android.footprint.utils

import android.location.Location
import android.net.Uri
import android.util.Xml
import com.belsaren.android.footprint.ImportExportActivity
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.model.StepDataRealmModel
import com.belsaren.android.footprint.utils.gpx.GpxParserStrategy
import gpx.FlooatGpxStrategy
import gpx.Gcj02GpxStrategy
import gpx.StandardGpxStrategy
import java.io.InputStream
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.yield
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import org.xmlpull.v1.XmlPullParser

/**
 * GPX文件数据解析器
 */
class GpxDataParser(private val context: ImportExportActivity) {
    
    companion object {
        /**
         * Checked in order, and the first strategy that accepts the root tag is used. Standard
         * accepts every file, so it comes last as the fallback.
         */
        val strategies: List<GpxParserStrategy> by lazy {
            listOf<GpxParserStrategy>(Gcj02GpxStrategy(), FlooatGpxStrategy(), StandardGpxStrategy())
        }
        /**
         * Builds one stored point. Strategy values pass straight through, and stepLength becomes
         * the distance field.
         */
        private fun createStepData(
            latitude: Double,
            longitude: Double,
            dataTime: Long,
            altitude: Double,
            speed: Double,
            heading: Double,
            stepLength: Double
        ): StepDataRealmModel {
            // dataTime is in epoch seconds, as every strategy's parseTime returns. Year, day and day
            // of year come from the device's current time zone. The same timestamp can therefore
            // fall on a different day on devices set to different zones.
            val instant = Instant.fromEpochSeconds(dataTime)
            val localDateTime = instant.toLocalDateTime(TimeZone.currentSystemDefault())
            return StepDataRealmModel().apply {
                this.dataTime = dataTime
                this.latitude = latitude
                this.longitude = longitude
                this.altitude = altitude
                this.speed = speed
                this.heading = heading
                this.year = localDateTime.year
                this.day = localDateTime.dayOfMonth
                this.dayOfThisyear = localDateTime.dayOfYear
                // Accuracies are fixed at 0.0 because no accuracy value is read from the file.
                this.hAccuracy = 0.0
                this.vAccuracy = 0.0
                this.distance = stepLength
            }
        }
        
        
        /**
         * Advances the parser to the first start tag, which is the root, and offers it to each
         * strategy in list order. It returns the first strategy that accepts the tag and leaves
         * the parser sitting on that root tag, so the main loop resumes from there.
         */
        private fun detectStrategy(parser: XmlPullParser): GpxParserStrategy {
            try {
                // 寻找根元素GPX元素
                var eventType = parser.eventType
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    when (eventType) {
                        XmlPullParser.START_TAG -> {
                            strategies.forEach{
                                strategy->
                                if(strategy.canHandle(parser))
                                    return strategy
                            }
                            // In Kotlin this break leaves the while loop, so only the first start
                            // tag is ever examined. If no strategy accepts it, the fallback below
                            // is used.
                            break
                        }
                    }
                    eventType = parser.next()
                }
            } catch (e: Exception) {
                // The exception is only logged, and control falls through to the default strategy.
                android.util.Log.w("GpxDataParser", "策略检测过程中发生异常: ${e.message}")
            }
            
            // 默认返回标准策略
            return StandardGpxStrategy()
        }
        
        /**
         * Steps from a start tag to its text. When text is present it returns the text and moves
         * to the element's end tag with nextTag, so the caller's next() moves past the element.
         * For an empty element it returns "" and leaves the parser on whatever event followed the
         * start tag.
         */
        private fun readText(parser: XmlPullParser): String {
            return if (parser.next() == XmlPullParser.TEXT) {
                val result = parser.text
                parser.nextTag()
                result
            } else {
                ""
            }
        }
    }
    
    /**
     * GPX解析结果
     */
    data class ParseResult(
        val success: Boolean,
        val errorMessage: String? = null,
        val totalCount: Int = 0,
        val successCount: Int = 0,
        val duplicateCount: Int = 0,
        val filteredCount: Int = 0
    )
    
    /**
     * 解析GPX文件
     */
    suspend fun parseGpxFileStreaming(uri: Uri, progressCallback: CsvDataParser.ProgressCallback?): ParseResult {
        val realmManager = RealmModelManager.getInstance()
        // 使用临时LinkedHashSet进行去重，避免同时存储所有数据
        val uniqueTimestamps = LinkedHashSet<Long>()
        /**
         * Buffer of pending models, written and cleared once it reaches batchCapacity and once
         * more at the end.
         */
        val batchList = mutableListOf<StepDataRealmModel>()
        var successCount = 0
        var duplicateCount = 0
        var filteredCount = 0
        var totalProcessed = 0
        var currentBatch = 1
        /**
         * A guess used only for progress display. After the first flush, totalProcessed is 5000,
         * which exceeds 1000 × 0.8, so the estimate becomes 7500.
         */
        var expectedTotal = 1000 // 预估总数，会动态调整
        
        /**
         * Holds the last point actually kept, not the last point read. Filtered and duplicate
         * points never move it, so each distance is measured from the last stored position.
         */
        var lastLatitude: Double? = null
        var lastLongitude: Double? = null
        val minDistanceThreshold = 20.0 // 最小距离阈值（米）
        
        // 内存监控
        val runtime = Runtime.getRuntime()
        /**
         * Heap in use is used only for the log lines at the start and end.
         */
        val startMemory = runtime.totalMemory() - runtime.freeMemory()
        android.util.Log.d("GpxDataParser", "开始GPX流式处理，初始内存: ${startMemory / 1024 / 1024}MB")
        
        var inputStream: InputStream? = null
        try {
            // The early return still runs the finally block, where inputStream is null.
            inputStream = context.contentResolver.openInputStream(uri) 
                ?: return ParseResult(false, "无法打开文件")
            
            val parser = Xml.newPullParser()
            // With namespace processing off, parser.name is the tag as written, including any
            // prefix, so the strategy tag names must match literally.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            // A null encoding lets the parser take the encoding from the XML declaration.
            parser.setInput(inputStream, null)
            
            // 根据文件内容选择策略
            val strategy = detectStrategy(parser)
            
            // 从策略获取解析配置
            val trackPointTags = strategy.getTrackPointTagNames()
            val timeTag = strategy.timeTagName
            val elevationTag = strategy.elevationTagName
            val speedTags = strategy.speedTagNames
            val headingTags = strategy.headingTagNames
            
            // This is normally the root START_TAG where detectStrategy stopped, so the root tag
            // also passes through the main loop.
            var eventType = parser.eventType
            var currentLatitude: Double? = null
            var currentLongitude: Double? = null
            var currentTime: Long? = null
            var currentAltitude = 0.0
            var currentSpeed = 0.0
            var currentHeading = 0.0
            // Gates the child-tag branches, so time or elevation tags outside a track point, such
            // as metadata time, are ignored.
            var insideTrackPoint = false
            
            // 动态批次管理
            val batchCapacity = 5000 // 每批5000个点
            
            // 初始化进度（使用当前批次计数）
            progressCallback?.onProgress(0, expectedTotal, 0, 0, 0, currentBatch, currentBatch)
            
            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        val tagName = parser.name
                        
                        when {
                            tagName in trackPointTags -> {
                                // 获取经纬度
                                val latLon = strategy.parseLatLon(parser)
                                // A null result from parseLatLon leaves both coordinates null, and
                                // the point is then discarded at its end tag.
                                currentLatitude = latLon?.first
                                currentLongitude = latLon?.second
                                // Fields are reset at every new track point so that values from
                                // the previous point cannot carry over when a child tag is
                                // missing.
                                currentTime = null
                                currentAltitude = 0.0
                                currentSpeed = 0.0
                                currentHeading = 0.0
                                insideTrackPoint = true
                            }
                            tagName == timeTag && insideTrackPoint -> {
                                // readText consumes through the time element's end tag, so that
                                // end tag never reaches the END_TAG branch.
                                val timeStr = readText(parser)
                                currentTime = strategy.parseTime(timeStr)
                            }
                            tagName == elevationTag && insideTrackPoint -> {
                                val eleStr = readText(parser)
                                currentAltitude = strategy.parseElevation(eleStr)
                            }
                            tagName in speedTags && insideTrackPoint -> {
                                val speedStr = readText(parser)
                                currentSpeed = strategy.parseSpeed(speedStr)
                            }
                            tagName in headingTags && insideTrackPoint -> {
                                val hdgStr = readText(parser)
                                currentHeading = strategy.parseHeading(hdgStr)
                            }
                        }
                    }
                    XmlPullParser.END_TAG -> {
                        if (parser.name in trackPointTags) {
                            // Points lacking latitude, longitude or time are skipped without
                            // touching any counter.
                            if (currentLatitude != null && currentLongitude != null && currentTime != null) {
                                var finalLatitude: Double = currentLatitude
                                var finalLongitude: Double = currentLongitude
                                
                                // 坐标转换（如果策略需要）
                                if (strategy.needsCoordinateConversion()) {
                                    // Arguments go in as (longitude, latitude), and the returned
                                    // pair also has longitude first.
                                    val convertedLatLon = strategy.convertCoordinate(finalLongitude, finalLatitude)
                                    finalLongitude = convertedLatLon.first
                                    finalLatitude = convertedLatLon.second
                                }
                                
                                // 距离过滤
                                var shouldInclude = true
                                var distance = 0.0
                                
                                // The first usable point has no predecessor, so it is always kept
                                // with distance 0.0.
                                if (lastLatitude != null && lastLongitude != null) {
                                    val distanceResults = FloatArray(1)
                                    Location.distanceBetween(
                                        lastLatitude, lastLongitude,
                                        finalLatitude, finalLongitude,
                                        distanceResults
                                    )
                                    distance = distanceResults[0].toDouble()
                                    
                                    // A point 12.5 m from the last kept point is filtered. The
                                    // anchor stays where it was, so slow drift only passes once it
                                    // adds up to 20 m from that anchor.
                                    if (distance < minDistanceThreshold) {
                                        filteredCount++
                                        shouldInclude = false
                                    }
                                }
                                
                                // 被过滤的点不再处理
                                if (shouldInclude) {
                                    val stepData = createStepData(
                                        latitude = finalLatitude,
                                        longitude = finalLongitude,
                                        dataTime = currentTime,
                                        altitude = currentAltitude,
                                        speed = currentSpeed,
                                        heading = currentHeading,
                                        stepLength = distance
                                    )
                                    
                                    // 立即检查重复，避免延迟去重
                                    if (!uniqueTimestamps.contains(currentTime)) {
                                        // 立即添加到批次，并保存时间戳用于去重
                                        batchList.add(stepData)
                                        // The timestamp is recorded only for kept points. Because
                                        // the distance filter runs first, a repeated timestamp
                                        // within 20 m counts as filtered, not as a duplicate.
                                        uniqueTimestamps.add(currentTime)
                                        lastLatitude = finalLatitude
                                        lastLongitude = finalLongitude
                                        successCount++
                                        totalProcessed++
                                    } else {
                                        // A duplicate does not move lastLatitude or lastLongitude.
                                        duplicateCount++
                                    }
                                }
                            }
                            insideTrackPoint = false
                        }
                    }
                }
                
                // 批次写入
                if (batchList.size >= batchCapacity) {
                    // 使用优化方法写入批次数据
                    realmManager.writeBatchToRealmOptimized(batchList)
                    
                    // 通知批次完成（用于UI显示批次写入状态）
                    progressCallback?.onBatchCompleted(currentBatch, batchList.size)
                    
                    // 动态调整预期总数
                    if (totalProcessed > expectedTotal * 0.8) {
                        // Keeps the progress total ahead of the count. At 7000 processed against
                        // an estimate of 7500, 7000 exceeds 6000, so the estimate becomes 10500.
                        expectedTotal = (totalProcessed * 1.5).toInt()
                    }
                    
                    // 更新进度
                    progressCallback?.onProgress(totalProcessed, expectedTotal, successCount, 0, duplicateCount, currentBatch, currentBatch + 1)
                    
                    // The clear comes after onBatchCompleted so that the callback receives the
                    // real batch size.
                    batchList.clear()
                    currentBatch++
                    
                    // 定期清理uniqueTimestamps中的旧数据（保留最近的时间戳）
                    if (uniqueTimestamps.size > batchCapacity * 3) {
                        // 保留最近的batchCapacity个时间戳
                        val recentTimestamps = uniqueTimestamps.toList()
                            .takeLast(batchCapacity)
                        // Once the set holds more than 15000 entries, only the 5000 most recently
                        // inserted survive, since LinkedHashSet keeps insertion order. A timestamp
                        // kept earlier than that is no longer recognised as a duplicate.
                        uniqueTimestamps.clear()
                        uniqueTimestamps.addAll(recentTimestamps)
                    }
                    
                    // Suspends between batches so that other coroutines can run and cancellation
                    // can take effect. Cancellation then reaches the rethrow below.
                    yield()
                }
                
                eventType = parser.next()
            }
            
            // 处理最后一批数据
            if (batchList.isNotEmpty()) {
                // Flushes the final partial batch, which may hold anywhere from 1 to 4999 points.
                realmManager.writeBatchToRealmOptimized(batchList)
                
                // 通知最后一个批次完成（用于UI显示批次写入状态）
                progressCallback?.onBatchCompleted(currentBatch, batchList.size)
                
                batchList.clear()
            }
            
            // 更新进度完成
            progressCallback?.onProgress(totalProcessed, totalProcessed, successCount, 0, duplicateCount, currentBatch, currentBatch)
            
            // 内存监控结束
            val endMemory = runtime.totalMemory() - runtime.freeMemory()
            val memoryUsed = endMemory - startMemory
            android.util.Log.d("GpxDataParser", "GPX解析完成: 成功${successCount}, 重复${duplicateCount}, 过滤${filteredCount}, 内存增长: ${memoryUsed / 1024 / 1024}MB")
            
            // Success means at least one track point was complete. A file whose points were all
            // duplicates or all filtered still succeeds, with successCount 0.
            return if (successCount > 0 || duplicateCount > 0 || filteredCount > 0) {
                ParseResult(true, null, totalProcessed, successCount, duplicateCount, filteredCount)
            } else {
                ParseResult(false, "未找到有效的GPX轨迹点")
            }
            
        } catch (e: CancellationException) {
            // Rethrown before the generic handler so that cancellation propagates to the coroutine
            // instead of becoming a failure result.
            throw e
        } catch (e: Exception) {
            android.util.Log.e("GpxDataParser", "GPX解析失败", e)
            // Batches flushed before the error are not rolled back here, so a failed result can
            // follow a partial import.
            return ParseResult(false, "解析异常: ${e.message}")
        } finally {
            // Runs on every path, including the early return and both exception handlers.
            inputStream?.close()
        }
    }
    
}
