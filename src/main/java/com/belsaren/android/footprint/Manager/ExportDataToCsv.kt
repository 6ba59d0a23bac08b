/*
 * Writes every StepDataRealmModel row, or only rows newer than lastBackupTime, to a UTF-8 CSV file
 * on the IO dispatcher and returns a Boolean for success. Rows are read in pages sorted by
 * ascending dataTime. The last dataTime of each page becomes the exclusive lower bound of the next
 * query, so no offset is kept. Any caught exception ends the export with false. The writer is
 * closed by use either way.
 */
package com.belsaren.android.footprint.Manager

import com.belsaren.android.footprint.model.StepDataRealmModel
import io.realm.kotlin.ext.query
import io.realm.kotlin.query.Sort
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import java.io.File

/**
 * The incremental path applies only when isIncremental is true and lastBackupTime is above 0. With
 * isIncremental true and lastBackupTime 0, the full-export queries run, just with the 50000 batch
 * size.
 */
suspend fun RealmModelManager.exportDataToCsv(filePath: String, isIncremental: Boolean = false, lastBackupTime: Long = 0): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                val file = File(filePath)

                // 确保父目录存在
                file.parentFile?.mkdirs()

                file.bufferedWriter(charset = Charsets.UTF_8).use { writer ->
                    // 写入CSV头部
                    writer.write("dataTime,locType,longitude,latitude,heading,accuracy,speed,distance,isBackForeground,stepType,altitude\n")
                    // 根据备份类型选择批次大小
                    val batchSize = if (isIncremental) 50000 else 100000
                    var totalExported = 0

                    // 增量备份：先检查是否有新数据
                    if (isIncremental && lastBackupTime > 0) {
                        val totalCount = realm.query<StepDataRealmModel>("dataTime > $0", lastBackupTime).count().find()
                        if (totalCount == 0L) {
                            println("增量备份: 没有新数据需要备份")
                            // If nothing is newer than lastBackupTime, this returns true with only
                            // the header written, since bufferedWriter has already truncated the
                            // file.
                            return@use true // 成功但没有数据
                        }
                        println("增量备份: 发现 $totalCount 条新数据")
                    }

                    // 0 marks that no batch has been read yet, and the query selection below tests
                    // for it.
                    var lastProcessedTime: Long = 0

                    // 使用基于dataTime的分批查询
                    while (true) {
                        val query = when {
                            // 增量备份且已处理过数据：基于时间戳查询
                            isIncremental && lastBackupTime > 0 && lastProcessedTime != 0L -> {
                                // After the first page, lastProcessedTime is already above
                                // lastBackupTime, so the second bound is the one that decides.
                                realm.query<StepDataRealmModel>(
                                    "dataTime > $0 AND dataTime > $1",
                                    lastBackupTime,
                                    lastProcessedTime
                                )
                            }
                            // 增量备份但未处理数据：从备份时间开始
                            isIncremental && lastBackupTime > 0 -> {
                                realm.query<StepDataRealmModel>("dataTime > $0", lastBackupTime)
                            }
                            // 全量备份已处理数据：基于时间戳查询
                            lastProcessedTime != 0L -> {
                                realm.query<StepDataRealmModel>("dataTime > $0", lastProcessedTime)
                            }
                            // 全量备份首次处理：从头开始
                            else -> {
                                realm.query<StepDataRealmModel>("TRUEPREDICATE")
                            }
                        }

                        val sortedQuery = query
                            .sort("dataTime", Sort.ASCENDING)
                            .limit(batchSize)
                        val batch = sortedQuery.find()

                        if (batch.isEmpty()) break

                        for (step in batch) {
                            // locType, isBackForeground and stepType are written as constant 0,
                            // and the accuracy column takes hAccuracy.
                            writer.write("${step.dataTime},0,${step.longitude},${step.latitude},${step.heading},${step.hAccuracy},${step.speed},${step.distance},0,0,${step.altitude}\n")
                        }

                        totalExported += batch.size
                        // Example: with batchSize 100000, a page of 100000 rows loops again from
                        // its last dataTime, while a page of 99999 ends the loop below. An exact
                        // multiple ends on the following empty page.
                        lastProcessedTime = batch.last().dataTime

                        println("CSV导出进度: $totalExported 条记录")

                        // 如果这批数据少于批次大小，说明已经处理完所有数据
                        if (batch.size < batchSize) break

                        // 批次之间让出协程执行
                        yield()
                    }

                    val exportType = if (isIncremental) "增量" else "全量"
                    println("CSV${exportType}导出完成: 总共导出 $totalExported 条记录到 $filePath")
                    true
                }
            } catch (e: Exception) {
                println("CSV导出失败: ${e.message}")
                false
            }
        }
    }
