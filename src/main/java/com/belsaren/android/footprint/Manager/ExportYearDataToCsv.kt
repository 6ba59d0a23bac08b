/*
 * Exports the StepDataRealmModel rows whose dataTime falls within one calendar year to a UTF-8 CSV
 * file, on the IO dispatcher. The year's bounds are taken at local midnight in the device's
 * default time zone, as epoch seconds. Rows are paged 50000 at a time in ascending dataTime, and
 * the previous page's last dataTime is the exclusive lower bound. Returns true on completion and
 * false after any caught exception.
 */
package com.belsaren.android.footprint.Manager

import com.belsaren.android.footprint.model.StepDataRealmModel
import io.realm.kotlin.ext.query
import io.realm.kotlin.query.Sort
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import java.io.File

/**
     * 导出指定年份的数据到CSV文件
     */
    suspend fun RealmModelManager.exportYearDataToCsv(filePath: String, year: Int): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                val file = File(filePath)

                // 确保父目录存在
                file.parentFile?.mkdirs()

                // 计算年份的时间范围
                val yearStart = LocalDate(year, 1, 1)
                val yearEnd = LocalDate(year + 1, 1, 1)

                // Both bounds use the current system zone, so the same year covers a different
                // range of instants in other zones. dataTime is compared directly against these
                // epoch seconds.
                val startTimeZoned = yearStart.atStartOfDayIn(TimeZone.currentSystemDefault())
                val endTimeZoned = yearEnd.atStartOfDayIn(TimeZone.currentSystemDefault())

                val startTime = startTimeZoned.epochSeconds
                val endTime = endTimeZoned.epochSeconds

                file.bufferedWriter(charset = Charsets.UTF_8).use { writer ->
                    // 写入CSV头部
                    writer.write("dataTime,locType,longitude,latitude,heading,accuracy,speed,distance,isBackForeground,stepType,altitude\n")

                    val batchSize = 50000
                    var totalExported = 0
                    // Starting one second before startTime lets the strict dataTime > $2 test
                    // admit a row stamped exactly at startTime.
                    var lastProcessedTime: Long = startTime - 1 // 从年份开始前一秒开始

                    while (true) {
                        // The range is half-open, so a row at endTime, the next year's first
                        // second, is left out.
                        val query = realm.query<StepDataRealmModel>(
                            "dataTime >= $0 AND dataTime < $1 AND dataTime > $2",
                            startTime,
                            endTime,
                            lastProcessedTime
                        ).sort("dataTime", Sort.ASCENDING).limit(batchSize)

                        val batch = query.find()
                        if (batch.isEmpty()) break

                        for (step in batch) {
                            writer.write("${step.dataTime},0,${step.longitude},${step.latitude},${step.heading},${step.hAccuracy},${step.speed},${step.distance},0,0,${step.altitude}\n")
                        }

                        totalExported += batch.size
                        lastProcessedTime = batch.last().dataTime

                        println("CSV年度导出进度($year): $totalExported 条记录")

                        // A page shorter than batchSize means the year's range is exhausted, which
                        // saves one more empty query.
                        if (batch.size < batchSize) break

                        // 批次之间让出协程执行
                        yield()
                    }

                    println("CSV年度导出完成($year): 总共导出 $totalExported 条记录到 $filePath")
                    true
                }
            } catch (e: Exception) {
                println("CSV年度导出失败($year): ${e.message}")
                false
            }
        }
    }
