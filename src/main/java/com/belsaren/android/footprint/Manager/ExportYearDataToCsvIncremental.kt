/*
 * Exports one year's StepDataRealmModel rows to a UTF-8 CSV file on the IO dispatcher, optionally
 * starting from a later startTime for incremental backups. The lower bound is the later of
 * startTime and the year start, and the upper bound yearEndTime is inclusive. Rows are paged 5000
 * at a time in ascending dataTime, each page resuming after the previous page's last dataTime.
 * Returns false after any caught exception.
 */
package com.belsaren.android.footprint.Manager

import com.belsaren.android.footprint.model.StepDataRealmModel
import io.realm.kotlin.ext.query
import io.realm.kotlin.query.Sort
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
     * 导出指定年份的数据到CSV文件（支持增量备份）
     * @param filePath CSV文件路径
     * @param year 年份
     * @param startTime 开始时间戳（秒），只导出不早于此时间的数据，如果为0则导出全年数据
     */
    suspend fun RealmModelManager.exportYearDataToCsvIncremental(filePath: String, year: Int, startTime: Long = 0): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                val file = File(filePath)

                // 计算年份的时间范围
                val yearStartTime = getYearStartEpochSecond(year)
                val yearEndTime = getYearEndEpochSecond(year)

                // 使用更晚的开始时间（startTime或年份开始时间）
                val effectiveStartTime = maxOf(startTime, yearStartTime)

                file.bufferedWriter(charset = Charsets.UTF_8).use { writer ->
                    // 写入CSV头部
                    writer.write("dataTime,locType,longitude,latitude,heading,accuracy,speed,distance,isBackForeground,stepType,altitude\n")

                    val batchSize = 5000
                    var totalExported = 0L
                    // One second below effectiveStartTime, so the strict first condition still
                    // admits a row at exactly effectiveStartTime. After the first page, it is the
                    // only bound that moves.
                    var lastProcessedTime: Long = effectiveStartTime - 1 // 从指定时间开始前一秒开始

                    while (true) {
                        val query = realm.query<StepDataRealmModel>(
                            "dataTime > $0 AND dataTime >= $1 AND dataTime <= $2",
                            lastProcessedTime,
                            effectiveStartTime,
                            yearEndTime
                        ).sort("dataTime", Sort.ASCENDING).limit(batchSize)

                        val batch = query.find()
                        if (batch.isEmpty()) break

                        for (step in batch) {
                            val csvLine = "${step.dataTime},0,${step.longitude},${step.latitude},${step.heading},${step.hAccuracy},${step.speed},${step.distance},0,0,${step.altitude}\n"
                            writer.write(csvLine)
                            totalExported++
                        }

                        lastProcessedTime = batch.last().dataTime

                        println("CSV年度增量导出进度($year): $totalExported 条记录")

                        if (batch.size < batchSize) break
                    }

                    println("CSV年度增量导出完成($year): 总共导出 $totalExported 条记录到 $filePath")
                    true
                }
            } catch (e: Exception) {
                println("CSV年度增量导出失败($year): ${e.message}")
                false
            }
        }
    }
