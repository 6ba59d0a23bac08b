/*
 * Imports location track points and photo records from a CSV file, opened through a content URI,
 * into Realm and reports progress along the way. parseCSVFileStreaming opens the stream and reads
 * the header. It picks a line parser by testing header checks in a fixed order, estimates the row
 * count from the file size, and hands the open reader to processDataStreaming. That method parses
 * the remaining lines one at a time. It drops failed rows, rows with a repeated timestamp and
 * points too close to the last kept one, and buffers accepted rows. It writes them to
 * RealmModelManager in batches of 10000 while calling the ProgressCallback. After the last write
 * it passes today's imported timestamps to LocationDataRecorder and returns only counts, not the
 * rows.
 */
package com.belsaren.android.footprint.utils

import android.content.Context
import android.location.Location
import android.net.Uri
import android.util.Log
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.location.LocationDataRecorder
import com.belsaren.android.footprint.model.PhotoDataRealmModel
import com.belsaren.android.footprint.model.StepDataRealmModel
import com.belsaren.android.footprint.utils.csv.ParsedCsvData
import app.csv.CsvLineParser
import app.csv.GenericCsvParser
import app.csv.KmlCsvParser
import app.csv.StandardCsvParser
import app.csv.StandardCsvStrategy
import app.csv.ThirdCsvStrategy
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.yield
import java.io.BufferedReader
import java.io.InputStreamReader

/**
 * CSV数据解析器
 * 负责解析CSV文件并转换为数据模型
 *
 * @param context Android上下文
 */
class CsvDataParser(private val context: Context) {

    companion object {
        /**
         * Zero start value shared by several counters and by the first progress report.
         */
        const val DEFAULT_COUNT = 0
    }

    /**
     * 解析进度回调（CSV 与 GPX 导入共用）
     */
    interface ProgressCallback {
        /**
         * Receives running totals: totalRows and totalBatches are estimates that can grow during
         * the import, and the last call passes processedRows as the total.
         */
        suspend fun onProgress(
            processedRows: Int, totalRows: Int,
            successRows: Int, errorRows: Int, duplicateRows: Int,
            currentBatch: Int, totalBatches: Int
        )

        /**
         * Called after each Realm write of track points, with a batch number starting at 1 and the
         * number of rows written; photo writes do not trigger it.
         */
        suspend fun onBatchCompleted(batchNumber: Int, batchSize: Int)
    }

    /**
     * CSV 解析结果：失败时 error 为原因；成功时为各类行数（data 不保留已写入 Realm 的行）。
     */
    data class ParseResult(
        val success: Boolean,
        val data: List<StepDataRealmModel> = emptyList(),
        val totalLines: Int = 0,
        val successCount: Int = 0,
        val failureCount: Int = 0,
        val duplicateCount: Int = 0,
        val error: String? = null
    )

    /**
     * 解析CSV文件
     * 自动检测格式并调用对应的解析方法
     * @param fileUri CSV文件URI
     * @param progressCallback 进度回调函数
     * @return 解析结果
     */
    suspend fun parseCSVFileStreaming(
        fileUri: Uri,
        progressCallback: ProgressCallback?
    ): ParseResult {
        /**
         * Cancellation is rethrown below so coroutine cancellation still propagates, while any
         * other exception becomes a failed ParseResult.
         */
        try {
            val inputStream = context.contentResolver.openInputStream(fileUri)
            if (inputStream == null) {
                return ParseResult(false, error = "无法打开文件")
            }

            // No charset is given, so the platform default charset decodes the bytes.
            val reader = BufferedReader(InputStreamReader(inputStream))

            // 读取第一行（表头）
            val header = reader.readLine()
            // A null first line means the file has no lines at all.
            if (header == null) {
                reader.close()
                return ParseResult(false, error = "文件为空")
            }

            // 按顺序检测格式并确定解析器
            val lineParser = when {
                // The first check that accepts the header wins, so the order matters;
                // StandardCsvParser needs the exact ten-column header after trimming.
                GenericCsvParser().isHeaderLine(header) -> GenericCsvParser()
                header.trim() == "Timestamp,Latitude,Longitude,Accuracy,Speed,Bearing,Distance,Altitude,HorizontalAccuracy,VerticalAccuracy" -> StandardCsvParser()
                ThirdCsvStrategy().isHeaderLine(header) -> ThirdCsvStrategy()
                KmlCsvParser().isHeaderLine(header) -> KmlCsvParser()
                StandardCsvStrategy.validateHeader(header) -> StandardCsvStrategy()
                else -> {
                    reader.close()
                    return ParseResult(false, error = "文件格式不正确，无法识别表头")
                }
            }

            // 估算行数
            val fileSize = try {
                // openFileDescriptor may return null and statSize may be non-positive; both lead
                // to a zero estimate below.
                context.contentResolver.openFileDescriptor(fileUri, "r")?.use {
                    it.statSize
                } ?: 0L
            } catch (e: Exception) {
                0L
            }

            val estimatedDataRows = if (fileSize > 0) {
                // Assumes about 150 bytes per line and subtracts the header, e.g. 1,500,000 bytes
                // gives 10000 lines and 9999 data rows.
                val estimatedLines = fileSize / 150
                maxOf(estimatedLines.toInt() - 1, 0)
            } else {
                0
            }

            // 流式处理数据
            val result = processDataStreaming(reader, estimatedDataRows, progressCallback, lineParser)
            // The reader is closed here only after processing returns normally.
            reader.close()
            return result

        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("CsvDataParser", "解析CSV文件失败", e)
            return ParseResult(false, error = "解析文件失败: ${e.message}")
        }
    }

    /**
     * 流式处理数据（内存优化版本）
     */
    suspend fun processDataStreaming(
        reader: BufferedReader,
        estimatedDataRows: Int,
        progressCallback: ProgressCallback?,
        lineParser: CsvLineParser
    ): ParseResult {
        try {
            val realmManager = RealmModelManager.getInstance()

            val runtime = Runtime.getRuntime()
            // Memory figures are used only for the debug logs.
            val startMemory = runtime.totalMemory() - runtime.freeMemory()
            Log.d("CsvDataParser", "开始流式处理，初始内存使用: ${startMemory / 1024 / 1024}MB")

            val batchSize = 10000
            // For example, 9999 estimated rows give 1 batch and 25000 give 3; zero means the size
            // was unknown.
            val estimatedBatches = if (estimatedDataRows > 0) {
                (estimatedDataRows / batchSize) + 1
            } else {
                0
            }

            // Timestamps of accepted track points, used to count repeats as duplicates; pruning
            // below limits this to a recent window.
            val existingTimestamps = mutableSetOf<Long>()
            // Accepted timestamps that fall within today, handed to LocationDataRecorder after all
            // writes.
            val processedTimestamps = mutableListOf<Long>()
            val validBatch = mutableListOf<StepDataRealmModel>()
            val photoBatch = mutableListOf<PhotoDataRealmModel>()

            var lineCount = 0
            var successCount = 0
            var failedCount = 0
            var duplicateCount = DEFAULT_COUNT

            var totalProcessed = DEFAULT_COUNT
            var currentBatch = 1
            var lastProgressUpdate = DEFAULT_COUNT
            // 总行数估算，处理过程中可动态上调
            var estimatedTotalRows = estimatedDataRows

            // Initial report with all counts at zero, before any line is read.
            progressCallback?.onProgress(DEFAULT_COUNT, estimatedDataRows, DEFAULT_COUNT, DEFAULT_COUNT, DEFAULT_COUNT, currentBatch, estimatedBatches)

            // 计算今天的时间范围
            val calendar = java.util.Calendar.getInstance()
            calendar.timeInMillis = System.currentTimeMillis()
            calendar.set(java.util.Calendar.HOUR_OF_DAY, 0)
            calendar.set(java.util.Calendar.MINUTE, 0)
            calendar.set(java.util.Calendar.SECOND, 0)
            calendar.set(java.util.Calendar.MILLISECOND, 0)
            // Local midnight in seconds, which means dataTime is compared as epoch seconds;
            // todayEnd is 86400 seconds later and excluded.
            val todayStart = calendar.timeInMillis / 1000
            val todayEnd = todayStart + 86400

            // 用于去重的相邻实例
            var lastLatitude: Double? = null
            // These hold the last kept point, not the last read one, so each distance is measured
            // from the previous accepted point.
            var lastLongitude: Double? = null

            // Index 0 is the first line after the header, so index + 2 is the line number in the
            // file.
            reader.lineSequence().forEachIndexed { index, line ->
                if (!line.isBlank()) {
                    lineCount++

                    try {
                        // A null result means the parser rejected the row, which counts as a
                        // failure.
                        val csvData = lineParser.parseLine(index + 2, line)

                        when (csvData) {
                            null -> failedCount++
                            is ParsedCsvData.Track -> {
                                val data = csvData.data
                                // The duplicate check runs before the distance filter, so a
                                // repeated timestamp is counted even if the point is far away.
                                if (existingTimestamps.contains(data.dataTime)) {
                                    duplicateCount++
                                    Log.d("CsvDataParser", "跳过重复数据，时间戳: ${data.dataTime}")
                                } else {
                                    // 计算与上一记录的距离
                                    val distance = if (lastLatitude != null && lastLongitude != null) {
                                        // distanceBetween writes the distance in meters into
                                        // results[0].
                                        val results = FloatArray(1)
                                        Location.distanceBetween(
                                            lastLatitude!!, lastLongitude!!,
                                            data.latitude, data.longitude,
                                            results
                                        )
                                        results[0].toDouble()
                                    } else {
                                        0.0
                                    }

                                    // 距离小于20m则跳过
                                    if (lastLatitude != null && lastLongitude != null && distance < 20) {
                                        // 跳过该行
                                    } else {
                                        // Stored on the model as meters from the previous accepted
                                        // point.
                                        data.distance = distance
                                        validBatch.add(data)
                                        existingTimestamps.add(data.dataTime)
                                        if (data.dataTime in todayStart until todayEnd) {
                                            processedTimestamps.add(data.dataTime)
                                        }
                                        successCount++

                                        // 更新最后记录
                                        lastLatitude = data.latitude
                                        lastLongitude = data.longitude
                                    }
                                }
                            }
                            is ParsedCsvData.Photo -> {
                                // Photos skip the duplicate and distance checks and count as
                                // successes.
                                photoBatch.add(csvData.data)
                                successCount++
                            }
                        }
                    } catch (e: Exception) {
                        // Only parsing errors land here. A failing Realm write below is outside
                        // this try, so it reaches the outer catch and ends the import, leaving
                        // earlier batches already written.
                        failedCount++
                        Log.w("CsvDataParser", "解析第${index + 2}行数据失败: ${e.message}")
                    }

                    // 实际行数接近估算值时上调估算
                    if (lineCount >= 0.9 * estimatedTotalRows && estimatedTotalRows > 0) {
                        estimatedTotalRows = (estimatedTotalRows * 1.2).toInt()
                        Log.d("CsvDataParser", "动态调整总行数估算至: $estimatedTotalRows")
                    }

                    // 当批量达到一定数量时发送进度并写入Realm
                    if (validBatch.size >= batchSize) {
                        val batchDataSize = validBatch.size
                        // The list is cleared only after the write call returns, and batchDataSize
                        // is taken first because the clear resets the size.
                        realmManager.writeBatchToRealmOptimized(validBatch)
                        validBatch.clear()

                        progressCallback?.onBatchCompleted(currentBatch, batchDataSize)
                        currentBatch++

                        // 内存清理：只保留最近时间戳
                        if (existingTimestamps.size > batchSize * 2) {
                            val recentTimestamps = existingTimestamps.toList().takeLast(batchSize)
                            existingTimestamps.clear()
                            existingTimestamps.addAll(recentTimestamps)
                        }
                    }

                    // 照片数据批量写入（无进度反馈）
                    if (photoBatch.size >= batchSize) {
                        // Photos are flushed at the same batch size as track points.
                        realmManager.importPhotoData(photoBatch)
                        photoBatch.clear()
                    }

                    // 发送进度更新
                    if (validBatch.size == 0 || lineCount % 1000 == 0) {
                        totalProcessed = lineCount
                        // The reported total never falls below the rows already processed.
                        val totalForProgress = maxOf(estimatedTotalRows, totalProcessed)
                        // For example, 23000 processed rows with an estimate of 1 batch report 3
                        // batches.
                        val totalBatch = maxOf(estimatedBatches, totalForProgress / batchSize + 1)

                        progressCallback?.onProgress(totalProcessed, totalForProgress, successCount, failedCount, duplicateCount, currentBatch, totalBatch)
                    } else if (lineCount % 1000 == 0 && lineCount > lastProgressUpdate) {
                        Log.d("CsvDataParser", "常规进度更新: 已处理 $lineCount 行，成功 $successCount 条")
                        val totalForProgress = maxOf(estimatedTotalRows, lineCount)
                        val totalBatch = maxOf(estimatedBatches, totalForProgress / batchSize + 1)

                        progressCallback?.onProgress(lineCount, totalForProgress, successCount, failedCount, duplicateCount, currentBatch, totalBatch)
                        lastProgressUpdate = lineCount
                    }

                    // Suspends once per line so other coroutines can run and cancellation can
                    // interrupt the import.
                    yield()
                }
            }

            // 处理剩余位置数据
            if (validBatch.isNotEmpty()) {
                // The final partial batch is written, and its size is reported before the buffer
                // is cleared.
                realmManager.writeBatchToRealmOptimized(validBatch)
                progressCallback?.onBatchCompleted(currentBatch, validBatch.size)
                validBatch.clear()
            }

            // 处理剩余照片数据
            if (photoBatch.isNotEmpty()) {
                realmManager.importPhotoData(photoBatch)
                photoBatch.clear()
            }

            if (processedTimestamps.isNotEmpty()) {
                // Today's timestamps are passed on in chunks of at most 10000.
                for (timestamps in processedTimestamps.chunked(batchSize)) {
                    LocationDataRecorder.getInstance(context).removeIgnoredTimestamps(timestamps)
                }
            }

            // 最终进度更新
            totalProcessed = lineCount
            // The final report sets the total equal to the processed count and the batch total
            // equal to the current batch number.
            progressCallback?.onProgress(totalProcessed, totalProcessed, successCount, failedCount, duplicateCount, currentBatch, currentBatch)

            val endMemory = runtime.totalMemory() - runtime.freeMemory()
            val memoryIncrease = endMemory - startMemory
            Log.d("CsvDataParser", "流式处理完成，最终内存使用: ${endMemory / 1024 / 1024}MB，内存增长: ${memoryIncrease / 1024 / 1024}MB")

            // Failure only when nothing was accepted and no duplicates were found, for example
            // when every row failed to parse.
            if (successCount == 0 && duplicateCount == 0) {
                return ParseResult(false, error = "没有有效的数据行")
            }

            // data stays empty because accepted rows have already been written to Realm.
            return ParseResult(
                true,
                emptyList(),
                totalLines = lineCount,
                successCount = successCount,
                failureCount = failedCount,
                duplicateCount = duplicateCount
            )

        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("CsvDataParser", "流式处理数据失败", e)
            return ParseResult(false, error = "处理数据失败: ${e.message}")
        }
    }
}
