/*
 * Computes lifetime step totals (record count, summed distance and calendar days spanned) by
 * paging StepDataRealmModel records in ascending dataTime order, 20,000 at a time. Each page
 * resumes after the previous page's last dataTime, so no offset is needed. Distance is summed only
 * over records under the threshold, while the time span uses every record. Errors end paging but
 * still return what was gathered.
 */
package com.belsaren.android.footprint.Manager

import com.belsaren.android.footprint.model.StepDataRealmModel
import io.realm.kotlin.query.Sort
import kotlinx.coroutines.yield
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * 传统的批处理统计方法
 */
suspend fun RealmModelManager.getLifetimeDataStatsLegacy(): Triple<Long, Double, Long> {
    // The count is taken once up front and is returned as the first element even if paging stops
    // early.
    val totalCount = realm.query(StepDataRealmModel::class, "TRUEPREDICATE").count().find()
    // With zero or one record, distance and days are returned as zero without paging.
    if (totalCount <= 1) {
        return Triple(totalCount, 0.0, 0L)
    }

    // 传统的批处理统计逻辑
    println("Using legacy batch processing for lifetime stats calculation")
    val batchSize = 20_000
    var totalDistance = 0.0
    var firstDataTime: Long? = null
    var lastDataTime: Long? = null
    var processedCount = 0L

    // 使用基于dataTime的分页
    var lastProcessedTime = 0L

    try {
        while (processedCount < totalCount) {
            // A lastProcessedTime of 0 marks the first page; later pages ask for dataTime strictly
            // greater than the previous page's last record.
            val batchResults =
                if (lastProcessedTime == 0L) {
                    // 第一批：从头开始
                    realm
                        .query(StepDataRealmModel::class, "TRUEPREDICATE")
                        .sort("dataTime", Sort.ASCENDING)
                        .limit(batchSize.toInt())
                        .find()
                } else {
                    // 后续批次：从上一批最后一条记录的dataTime开始
                    realm
                        .query(StepDataRealmModel::class, "dataTime > \$0", lastProcessedTime)
                        .sort("dataTime", Sort.ASCENDING)
                        .limit(batchSize.toInt())
                        .find()
                }

            if (batchResults.isEmpty()) {
                break
            }

            val batchEndCount = processedCount + batchResults.size

            println("Processing legacy batch: ${processedCount + 1}-$batchEndCount of $totalCount")

            // 批处理统计（过滤掉距离超过阈值的异常数据，使用10km阈值）

            val filteredBatch =
                batchResults.filter {
                    // Records at or above 10000.0 are dropped from the distance sum only; they
                    // still count toward processedCount and the time range.
                    it.distance < 10000.0
                }

            // 累加距离
            totalDistance += filteredBatch.sumOf { it.distance }

            // 记录时间范围
            if (firstDataTime == null && batchResults.isNotEmpty()) {
                // Results are sorted ascending, so the first page's first record holds the
                // earliest dataTime and each page's last record the latest so far.
                firstDataTime = batchResults.first().dataTime
            }
            if (batchResults.isNotEmpty()) {
                lastDataTime = batchResults.last().dataTime
            }

            processedCount += batchResults.size

            // 更新最后处理的时间戳
            if (batchResults.isNotEmpty()) {
                lastProcessedTime = batchResults.last().dataTime
            }

            // 如果返回的记录数少于批次大小，说明已经处理完所有数据
            if (batchResults.size < batchSize) {
                break
            }

            // 批次间让出线程
            yield()
        }
    } catch (e: Exception) {
        // The loop ends here and the totals gathered so far are returned rather than rethrown.
        println("Error processing legacy batch at processed count $processedCount: ${e.message}")
    }

    // 计算天数（基于时间范围）
    val days: Long =
        if (firstDataTime != null && lastDataTime != null) {
            // dataTime is read as epoch seconds and mapped to a date in the device's current zone,
            // so days follow local midnight.
            val startDate =
                Instant
                    .fromEpochSeconds(firstDataTime!!)
                    .toLocalDateTime(TimeZone.currentSystemDefault())
                    .date
            // The count is inclusive: a first record on the 10th and a last on the 12th give 12 -
            // 10 + 1 = 3 days.
            val endDate =
                Instant
                    .fromEpochSeconds(lastDataTime!!)
                    .toLocalDateTime(TimeZone.currentSystemDefault())
                    .date
            ((endDate.toEpochDays() - startDate.toEpochDays()) + 1).toLong()
        } else {
            0L
        }

    println("Legacy lifetime stats calculation completed: $totalCount points, ${totalDistance}km total distance, $days days")
    return Triple(totalCount, totalDistance, days)
}
