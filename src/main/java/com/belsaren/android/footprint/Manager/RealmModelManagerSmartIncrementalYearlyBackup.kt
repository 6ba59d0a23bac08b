/*
 * Builds one CSV file per calendar year of step data and hands each new or grown file to a
 * caller-supplied upload callback. Years run in ascending order, and each year is judged
 * separately from the last backup time and the server's per-year file sizes. A chosen year is
 * exported into the cache directory, then its size is compared with the server copy so that files
 * no larger than the cloud version are dropped. The callback is awaited before the next year
 * starts. Counts and changed years are gathered into one BackupResult.
 */
package com.belsaren.android.footprint.Manager

import android.util.Log
import com.belsaren.android.footprint.Manager.RealmModelManager.BackupResult
import com.belsaren.android.footprint.model.StepDataRealmModel
import io.realm.kotlin.ext.query
import java.io.File

/**
 * serverFileInfos maps a year to the size in bytes of that year's server file. A null map means no
 * server information, which is different from a map that has no entry for a year.
 */
suspend fun RealmModelManager.smartIncrementalYearlyBackup(
        lastBackupTime: Long,
        serverFileInfos: Map<Int, Long>?,
        onYearBackup: suspend (year: Int, success: Boolean, filePath: String) -> Unit
    ): BackupResult {
        return try {
            val startTime = System.currentTimeMillis()
            var successCount = 0
            var failedCount = 0
            var totalBackedUpRecords = 0L
            var actualChangedYearList : MutableList<Int> = mutableListOf<Int>()
            
            // 正确处理时间单位：lastBackupTime 是毫秒，需要转换为秒
            val lastBackupTimeInSeconds = if (lastBackupTime > 0) lastBackupTime / 1000 else 0L
            Log.d("RealmModelManager", "智能增量备份开始: lastBackupTime(ms)=$lastBackupTime, lastBackupTimeInSeconds=$lastBackupTimeInSeconds")
             
             // 获取数据表中所有年份
             val availableYears = getAvailableYears()
             if (availableYears.isEmpty()) {
                 // Positional arguments: a success result with zero records, zero duration and
                 // zero size.
                 return BackupResult(true, "incremental_yearly", 0L, 0L, 0L, 0L)
             }

             Log.d("RealmModelManager", "可用年份: $availableYears")
             for (year in availableYears.sorted()) {
                 try {

                     val yearStartTime = getYearStartEpochSecond(year)
                     val yearEndTime = getYearEndEpochSecond(year)

                     // ✅ 关键：用服务端大小做精确判断（如果有）
                     val serverFileSize = serverFileInfos?.get(year)

                     Log.d("RealmModelManager", "年份 $year: yearStartTime=$yearStartTime, yearEndTime=$yearEndTime, lastBackupTimeInSeconds=$lastBackupTimeInSeconds, serverFileSize=$serverFileSize")
                     // When serverFileInfos is non-null, a year with no size entry is caught by
                     // the first branch, so the third branch always applies to the rest. A year is
                     // skipped only when serverFileInfos is null and that year ended before the
                     // last backup.
                     var needsProcessing = false

                     // ✅ 服务端缺少该年份文件时，必须强制重新备份
                     if (serverFileInfos != null && serverFileSize == null) {
                         // 服务端完全没有该年份文件，强制全量重新生成
                         Log.i("RealmModelManager", "年份 $year 服务端文件缺失，强制全量备份")
                         needsProcessing = true
                     }
                     else
                     {
                         // 场景1：从未备份过 → 全量备份
                         if (lastBackupTimeInSeconds <= 0) {
                             needsProcessing = true
                         }
                             // 场景2：该年份的数据可能已变更（上次备份时间 < 年份结束时间） → 重新生成该年完整CSV文件
                         // 注意：这里使用 yearEndTime，因为需要检查旧年份是否有新数据写入
                         else if (lastBackupTimeInSeconds < yearEndTime) {
                             needsProcessing = true
                         }
                             // 场景3：服务端已有该年份文件 → 重新生成后与云端大小比较
                         else if (serverFileSize != null) {
                             needsProcessing = true
                         } else {
                             // 没有服务端信息且该年份在上次备份前已结束，不处理
                             needsProcessing = false
                         }
                     }


                     // ✅ 只处理需要处理的年份
                     if (needsProcessing) {
                         // 检查这个年份是否有数据
                         val yearDataCount = getDataCountInYear(year)

                         // Years with no rows produce no file and no callback, and they count as
                         // neither success nor failure.
                         if (yearDataCount == 0L) {
                             Log.d("RealmModelManager", "年份 $year 无数据需要备份")
                             continue
                          }

                         // 为该年份生成备份文件
                         val backupDir = File(context?.cacheDir, "yearly_backup")
                         backupDir.mkdirs()
                         // The file name depends only on the year, so each run overwrites the
                         // previous file. An uploaded file stays in the cache for the callback to
                         // use.
                         val yearBackupFile = File(backupDir, "footprint_${year}.csv")
                         val yearBackupFilePath = yearBackupFile.absolutePath
                         val exportSuccess = exportYearDataToCsv(yearBackupFilePath, year)

                         if (exportSuccess && yearBackupFile.exists()) {
                             val localFileSize = yearBackupFile.length()
                             // Equal sizes also skip the upload. For example, local 2048 against
                             // server 2048 is skipped, while 2050 against 2048 is uploaded. Size
                             // is the only signal that a year changed; contents are not compared.
                             if (serverFileSize != null && localFileSize <= serverFileSize) {
                                 Log.i("RealmModelManager", "年份 $year 跳过上传: 本地大小($localFileSize) <= 云端大小($serverFileSize)")
                                 // 删除本地文件，因为不需要上传
                                 yearBackupFile.delete()
                                 // 不计数成功
                                 continue
                             } else {
                                 if (serverFileSize != null) {
                                     Log.i("RealmModelManager", "年份 $year 准备覆盖: 本地大小($localFileSize) > 云端大小($serverFileSize)")
                                 } else {
                                     Log.i("RealmModelManager", "年份 $year 准备上传: 云端缺失或首次备份")
                                 }

                                 // Only uploaded years go into backedUpYears, so years skipped as
                                 // unchanged are not listed.
                                 actualChangedYearList.add(year)
                                 successCount++
                                 totalBackedUpRecords += yearDataCount
                                 // 立即回调，通知上传该年份文件
                                 onYearBackup(year, true, yearBackupFilePath)
                                 Log.i("RealmModelManager", "年份 $year 备份上传完成")
                             }
                         } else {
                             Log.w("RealmModelManager", "年份 $year 导出失败")
                             // The failure callback is sent only when the server has no copy of
                             // the year, but the failure is still counted.
                             failedCount++
                             // 云端已有该年份文件时不回调失败
                             if (serverFileSize == null) {
                                 onYearBackup(year, false, "")
                             }
                         }
                     } else {
                         Log.d("RealmModelManager", "跳过已完全备份的年份: $year")
                     }
                 } catch (e: Exception) {
                     // An exception in one year, including one thrown by the callback, is logged
                     // and counted, and the loop moves on to the next year.
                     Log.e("RealmModelManager", "年份 $year 备份异常: ${e.message}")
                     failedCount++
                     onYearBackup(year, false, "")
                 }
             }

             // 返回汇总结果
             val duration = System.currentTimeMillis() - startTime
             Log.i("RealmModelManager", "智能增量年度备份完成: 处理 ${availableYears.size} 个年份，成功 $successCount 个，总计 $totalBackedUpRecords 条记录")
             // totalRecords counts every step row in the database, not only rows in the exported
             // years.
             val totalDataCount =realm.query<StepDataRealmModel>().count().find()
             return BackupResult(
                 success = successCount > 0 || failedCount == 0, // 没有年份需要上传也视为成功
                 backupType = "incremental_yearly",
                 totalRecords = totalDataCount,
                 exportedRecords = totalBackedUpRecords,
                 durationMs = duration,
                 fileSizeMB = 0L,
                 backedUpYears = actualChangedYearList
             )

         } catch (e: Exception) {
             Log.e("RealmModelManager", "智能增量年度备份失败: ${e.message}")
             // Reached when something outside the per-year loop throws, such as getAvailableYears
             // or the final count. The exception message is passed on in the result.
             BackupResult(false, "incremental_yearly", 0L, 0L, 0L, 0L, e.message)
         }
     }
