/*
 * Backs up step data one calendar year at a time. It reads the comma-separated list of already
 * backed-up years from PrefsStore, asks the manager which years remain, writes each remaining year
 * to a CSV in the cache directory and passes the file path to onYearBackupComplete. The stored
 * list is rewritten after each successful year, so a later run skips that year even if this run
 * stops partway. A failed year is recorded and the loop moves on, and the final YearlyBackupResult
 * reports counts and duration.
 */
package com.belsaren.android.footprint.Manager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import app.prefs.PrefsStore
import java.io.File

class PerformYearlyBackupBlock(
    private val manager: RealmModelManager,
    private val onYearBackupComplete: suspend (year: Int, success: Boolean, content: String) -> Unit
) {
    suspend operator fun invoke(): RealmModelManager.YearlyBackupResult = withContext(Dispatchers.IO) {
        try {
            val storedYears = PrefsStore.sharedInstance.webdavBackedUpYears
            // Entries that are not integers are dropped, so "2021,x,2022" yields {2021, 2022}, and
            // an empty string yields an empty set.
            var backedUpYears: Set<Int> = if (storedYears.isNotEmpty()) {
                storedYears.split(",")
                    .mapNotNull { it.toIntOrNull() }
                    .toSet()
            } else {
                emptySet()
            }

            val yearsToBackup = manager.getUnbackedUpYears(backedUpYears)

            // Having nothing left to back up counts as success with zero years.
            if (yearsToBackup.isEmpty()) {
                return@withContext RealmModelManager.YearlyBackupResult(
                    success = true,
                    totalYears = 0,
                    backedUpYears = emptyList(),
                    failedYears = emptyList(),
                    message = "所有历史年份数据已备份完成"
                )
            }

            val successYears = ArrayList<Int>()
            val failedYears = ArrayList<Int>()
            val startTime = System.currentTimeMillis()

            for (year in yearsToBackup) {
                try {
                    // If context is null the parent is null, and the path falls back to a relative
                    // "yearly_backup" directory.
                    val tempPath = File(manager.context?.cacheDir, "yearly_backup")
                        .also { it.mkdirs() }
                        .let { File(it, "footprint_$year.csv") }

                    val success = manager.exportYearDataToCsv(tempPath.absolutePath, year)
                    if (success && tempPath.exists()) {
                        // The callback runs while the CSV still exists. If it throws, the catch
                        // below counts the year as failed and the year is not added to the stored
                        // list.
                        onYearBackupComplete(year, true, tempPath.absolutePath)
                        successYears.add(year)

                        val updatedYears = backedUpYears + year
                        // The list is saved after every success rather than once at the end; for
                        // example, a stored "2021" plus 2022 becomes "2021,2022".
                        PrefsStore.sharedInstance.webdavBackedUpYears =
                            updatedYears.toList().joinToString(",")
                        backedUpYears = updatedYears

                        println("年度备份成功: $year")
                    } else {
                        onYearBackupComplete(year, false, "")
                        failedYears.add(year)
                        println("年度备份失败: $year")
                    }
                    // Only reached when no exception was thrown, and it removes the temporary CSV
                    // after both successful and failed exports.
                    tempPath.delete()
                } catch (e: Exception) {
                    println("年度备份异常($year): ${e.message}")
                    onYearBackupComplete(year, false, "")
                    failedYears.add(year)
                }
                // Let other coroutines run between years
                yield()
            }

            val totalTime = System.currentTimeMillis() - startTime
            RealmModelManager.YearlyBackupResult(
                success = failedYears.isEmpty(),
                totalYears = yearsToBackup.size,
                backedUpYears = successYears,
                failedYears = failedYears,
                durationMs = totalTime,
                message = "年度备份完成: 成功${successYears.size}个年份，失败${failedYears.size}个年份"
            )
        } catch (e: Exception) {
            println("年度备份失败: ${e.message}")
            // Reached when reading the preference or listing the pending years throws; errors for
            // a single year are caught inside the loop instead.
            RealmModelManager.YearlyBackupResult(
                success = false,
                totalYears = 0,
                backedUpYears = emptyList(),
                failedYears = emptyList(),
                error = e.message
            )
        }
    }
}
