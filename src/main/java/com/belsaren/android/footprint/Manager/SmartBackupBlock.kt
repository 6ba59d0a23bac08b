/*
 * Writes step data to a CSV at filePath, using either an incremental export of records newer than
 * lastBackupTime or a full export. It counts all records and the newer ones in the manager's
 * realm, applies the size thresholds and calls exportDataToCsv once in the chosen mode. It then
 * returns counts, duration and file size in a BackupResult, and any exception produces a result
 * marked "failed" with zero counts.
 */
package com.belsaren.android.footprint.Manager

import com.belsaren.android.footprint.model.StepDataRealmModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class SmartBackupBlock(
    private val manager: RealmModelManager,
    private val lastBackupTime: Long,
    private val forceFullBackup: Boolean,
    private val filePath: String
) {
    suspend operator fun invoke(): RealmModelManager.BackupResult = withContext(Dispatchers.IO) {
        try {
            val realm = manager.realm
            val totalRecords = realm.query(StepDataRealmModel::class, "TRUEPREDICATE")
                .count().find()

            val incrementalCount = if (lastBackupTime > 0) {
                realm.query(StepDataRealmModel::class, "dataTime > $0", lastBackupTime)
                    .count().find()
            } else {
                // With no previous backup time, every record counts as new, and the lastBackupTime
                // check forces full mode.
                totalRecords
            }

            // Incremental only when new records are under 10% of all records and fewer than 500000
            val shouldUseIncremental = !forceFullBackup &&
                lastBackupTime > 0 &&
                incrementalCount < totalRecords * 0.1 &&
                incrementalCount < 500000

            // Worked example: with 1000 records, 80 new ones gives 80 < 100, so incremental is
            // used, while 150 new ones gives full; forceFullBackup always gives full.
            val optimalStrategy = if (shouldUseIncremental) "incremental" else "full"
            val startTime = System.currentTimeMillis()

            val success = manager.exportDataToCsv(filePath, shouldUseIncremental, lastBackupTime)

            val endTime = System.currentTimeMillis()
            val duration = endTime - startTime

            // exportedRecords comes from the earlier counts, not from the export itself.
            // fileSizeMB uses integer division, so a 1.5 MB file reports 1 and anything under 1 MB
            // reports 0.
            RealmModelManager.BackupResult(
                success = success,
                backupType = optimalStrategy,
                totalRecords = totalRecords,
                exportedRecords = if (shouldUseIncremental) incrementalCount else totalRecords,
                durationMs = duration,
                fileSizeMB = if (success) File(filePath).length() / (1024 * 1024) else 0,
            )
        } catch (e: Exception) {
            println("智能备份失败: ${e.message}")
            RealmModelManager.BackupResult(
                success = false,
                backupType = "failed",
                totalRecords = 0,
                exportedRecords = 0,
                durationMs = 0,
                fileSizeMB = 0,
                error = e.message
            )
        }
    }
}
