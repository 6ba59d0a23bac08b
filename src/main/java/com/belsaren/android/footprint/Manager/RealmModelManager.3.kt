package com.belsaren.android.footprint.Manager

import com.belsaren.android.footprint.model.PhotoDataRealmModel
import com.belsaren.android.footprint.model.StepDataRealmModel
import java.io.File

class RealmModelManager() {

    /**
     * 导入CSV数据
     * @param filePath CSV文件路径
     * @return 导入是否成功
     */
    suspend fun importDataFromCsv(filePath: String): Boolean {
        try {
            val file = File(filePath)
            if (!file.exists()) {
                println("CSV导入失败: 文件不存在 $filePath")
                return false
            }

            val results = mutableListOf<StepDataRealmModel>()
            var lineNumber = 0
            var isFirstLine = true
            var importedCount = 0

            file.readLines(Charsets.UTF_8).forEach { line ->
                lineNumber++
                // 跳过标题行
                if (isFirstLine) {
                    isFirstLine = false
                    // The first line is always skipped as a header, even if it holds data.
                    return@forEach
                }

                try {
                    val parts = line.split(",")
                    // Rows with fewer than 11 fields are skipped without a warning and are not
                    // counted.
                    if (parts.size >= 11) {
                        val data = StepDataRealmModel().apply {
                            dataTime = parts[0].toLong()
                            latitude = parts[1].toDouble()
                            longitude = parts[2].toDouble()
                            altitude = parts[3].toDouble()
                            hAccuracy = parts[4].toDouble()
                            vAccuracy = parts[5].toDouble()
                            speed = parts[6].toDouble()
                            heading = parts[7].toDouble()
                            distance = parts[8].toDouble()
                            year = parts[9].toInt()
                            day = parts[10].toInt()
                            // The twelfth column is optional and defaults to 0.
                            dayOfThisyear = if (parts.size > 11) parts[11].toInt() else 0
                        }
                        results.add(data)
                        importedCount++
                    }
                } catch (e: Exception) {
                    println("CSV导入警告: 第 $lineNumber 行数据格式错误: ${e.message}")
                }

                // 批量写入
                if (results.size >= 1000) {
                    // Rows are written every 1000 parsed records. The progress count includes the
                    // header and skipped lines.
                    writeBatchToRealmOptimized(results)
                    println("CSV导入进度: 已导入 $lineNumber 行")
                    results.clear()
                }
            }

            // 写入剩余数据
            if (results.isNotEmpty()) {
                writeBatchToRealmOptimized(results)
                results.clear()
            }

            println("CSV导入完成: 总共处理 $lineNumber 行，成功导入 $importedCount 条记录")

            // 数据导入后清理缓存
            clearAllCaches()

            // Returns true even when no row was imported.
            return true
        } catch (e: Exception) {
            // A read or write failure ends the import, but batches already written stay stored.
            println("CSV导入失败: ${e.message}")
            return false
        }
    }

    /**
     * 导入照片数据
     */
    suspend fun importPhotoData(models: List<PhotoDataRealmModel>) {
        if (models.isEmpty()) return

        // 分批处理
        models.chunked(1000).forEach { batch ->
            try {
                // Each 1000-photo chunk is its own write transaction, so a chunk that throws is
                // skipped while earlier chunks stay stored.
                realm.write {
                    // 批量写入照片数据，跳过无效数据
                    batch.forEach { photo ->
                        try {
                            // A photo that fails to copy is dropped silently and the rest of its
                            // chunk still gets written.
                            copyToRealm(photo)
                        } catch (e: Exception) {
                            // 跳过无效的照片数据，不打印日志
                        }
                    }
                }
            } catch (e: Exception) {
                // 批量写入失败，跳过这批数据
                e.printStackTrace()
            }
        }
    }

    /**
     * 智能缓存清理策略
     * 根据实际数据变更精确清理，而不是全量清理
     */
    suspend fun onDataChanged(year: Int? = null, month: Int? = null, day: Int? = null) {
        // These caches are cleared on every call, whatever arguments are passed.
        clearStatsCache() // 清理统计相关缓存
        clearYearsCache()
        clearLastDayCache()

        if (year != null) {
            // 只清理受影响年份的缓存
            clearYearRelatedCache(year)

            // Day-level keys are removed only when both month and day are given.
            if (month != null && day != null) {
                // 精确清理受影响日期的缓存
                val dateKey = DataCacheManager.Companion.KeyBuilder.dayData(year, month, day)
                dataCache.remove(dateKey)

                val countKey = DataCacheManager.Companion.KeyBuilder.dayCount(year, month, day)
                dataCache.remove(countKey)
            }
        }
        println("Smart cache cleanup completed for data change")
    }


}
