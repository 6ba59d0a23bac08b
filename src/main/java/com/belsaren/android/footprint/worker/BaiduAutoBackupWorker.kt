/*
 * Runs a daily WorkManager job that backs up the app's records to Baidu cloud storage, year by
 * year. scheduleAutoBackup enqueues one unique periodic request that needs a network, and
 * cancelAutoBackup removes it by the same name. Each run first checks the settings switch and
 * session key and gets a valid access token. It then reads the sizes of existing remote backups
 * and lets smartIncrementalYearlyBackup produce per-year CSV files, each uploaded as
 * footprint_<year>.csv and then deleted. The last-backup time is saved only when generation and
 * every upload succeed; token, upload and generation failures request a retry.
 */
package com.belsaren.android.footprint.worker

import android.content.Context
import android.util.Log

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import app.prefs.PrefsStore

import com.belsaren.android.footprint.Manager.BaiduBackupManager
import com.belsaren.android.footprint.Manager.RealmModelManager

import java.io.File
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.belsaren.android.footprint.Manager.smartIncrementalYearlyBackup

class BaiduAutoBackupWorker(
    context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    companion object {
        private const val TAG = "baidu_auto_backup_worker"
        /**
         * Shared by schedule and cancel, so both act on the same unique work.
         */
        private const val WORK_NAME = "baidu_auto_backup_worker"

        fun scheduleAutoBackup(context: Context) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // Repeats every 24 hours with a 1-hour flex window, so a run may start anywhere in the
            // last hour of each period.
            val workRequest = PeriodicWorkRequestBuilder<BaiduAutoBackupWorker>(
                24, TimeUnit.HOURS,
                1, TimeUnit.HOURS
            )
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10000, TimeUnit.MILLISECONDS)
                .build()

            // KEEP leaves an already enqueued request untouched, so calling this again neither
            // restarts the 24-hour cycle nor changes its settings.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                workRequest
            )
            Log.i(TAG, "Baidu Auto Backup Worker scheduled successfully")
        }

        fun cancelAutoBackup(context: Context) {
            WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME)
            Log.i(TAG, "Baidu Auto Backup Worker canceled")
        }
    }

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val prefs = PrefsStore.sharedInstance
        // Returns success while the switch is off, so no backoff retry is queued.
        if (!prefs.baiduAutoBackup) {
            Log.i(TAG, "Baidu auto backup is disabled in settings. Skipping work.")
            return@withContext Result.success()
        }

        val sessionKey = prefs.baiduSessionKey
        // A blank key ends the run with failure instead of retry.
        if (sessionKey.isBlank()) {
            Log.w(TAG, "Baidu session key is missing. Skipping auto backup.")
            return@withContext Result.failure()
        }

        try {
            val manager = BaiduBackupManager.getInstance(applicationContext)
            val realmManager = RealmModelManager.getInstance(applicationContext)

            // 1. Refresh expired token
            val tokenResult = manager.getValidAccessToken()
            // A token failure requests a retry with backoff.
            if (tokenResult.isFailure) {
                Log.w(TAG, "Failed to refresh token during auto backup. Will retry.")
                return@withContext Result.retry()
            }

            // 2. Get last backup time and Baidu existing backup sizes
            val lastBackupTime = prefs.baiduLastBackupTime

            // Migration is attempted only while baiduMigrationChecked is false.
            if (!prefs.baiduMigrationChecked) {
                manager.migrateOldBackupsIfNeeded()
            }

            val baiduSizesResult = manager.listBackups()
            // If listing fails, the map is null. If listing succeeds, the map holds the file
            // sizes, or is empty when the result holds no list.
            val baiduSizesMap = if (baiduSizesResult.isSuccess) {
                baiduSizesResult.getOrNull()?.associate { file ->
                    val year = try {
                        // Strips the prefix and extension, so footprint_42.csv gives 42. An
                        // unparsable name such as notes.txt maps to -1, and associate keeps only
                        // the last entry for each key.
                        file.name.replace("footprint_", "").replace(".csv", "").toInt()
                    } catch (e: Exception) {
                        -1
                    }
                    year to file.size
                } ?: emptyMap()
            } else {
                null
            }

            // 3. Generate incremental backup year by year
            var uploadFailed = false
            val result = realmManager.smartIncrementalYearlyBackup(
                lastBackupTime,
                baiduSizesMap
            ) { year, success, csvPath ->
                if (success && csvPath.isNotEmpty()) {
                    // An upload failure fails the run, so it is retried. The temp file is deleted
                    // either way.
                    val file = File(csvPath)
                    if (file.exists()) {
                        // Uses the same footprint_<year>.csv pattern that the size map above
                        // parses, so later runs see this file's size.
                        val uploadRes = manager.uploadBackup(file, "footprint_$year.csv")
                        if (uploadRes.isFailure) {
                            Log.e(TAG, "Year $year upload to Baidu failed: ${uploadRes.exceptionOrNull()?.message}")
                            uploadFailed = true
                        }
                        // The temp file is deleted whether or not the upload succeeded.
                        file.delete() // Clean temp file
                    }
                }
            }

            // On any failure, baiduLastBackupTime stays as it was, so the retried run receives the
            // same starting time.
            if (result.success && !uploadFailed) {
                prefs.baiduLastBackupTime = System.currentTimeMillis()
                Log.i(TAG, "Baidu smart backup complete. Exported records: ${result.exportedRecords}")
                return@withContext Result.success()
            } else {
                Log.e(TAG, "Baidu smart backup error: ${result.error}")
                return@withContext Result.retry()
            }
        } catch (e: Exception) {
            Log.e(TAG, "BaiduAutoBackupWorker exception", e)
            return@withContext Result.retry()
        }
    }
}
