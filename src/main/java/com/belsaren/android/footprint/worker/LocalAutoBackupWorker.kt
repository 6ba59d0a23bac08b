/*
 * Runs a daily background backup that exports the data year by year into a user-chosen URI, using
 * LocalBackupManager and RealmModelManager. doWork reads the switch, the URI and the last backup
 * time from PrefsStore. performLocalBackup then applies a 12-hour gate, exports and copies each
 * year, and writes the new time back through a callback only when the run succeeds. A failed run
 * becomes a WorkManager retry. schedule and cancel share one unique work name, so scheduling again
 * updates the existing request instead of adding a second one.
 */
package com.belsaren.android.footprint.worker

import android.content.Context
import android.util.Log
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.prefs.PrefsStore
import com.belsaren.android.footprint.Manager.LocalBackupManager
import com.belsaren.android.footprint.Manager.RealmModelManager
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.belsaren.android.footprint.Manager.smartIncrementalYearlyBackup

/**
 * Local Auto Backup Worker
 * - Periodically backup data to local storage (using SAF / Uri)
 * - Throttling: Minimum interval 12 hours
 * - Strategy: Smart Incremental Yearly Backup
 */
class LocalAutoBackupWorker(context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        Log.d("LocalAutoBackupWorker", "doWork started")
        val prefs = PrefsStore.getSharedInstance()

        // 1. 检查开关
        if (!prefs.localAutoBackup) {
            // A disabled switch counts as success, so WorkManager queues no retry and the periodic
            // request stays enqueued.
            return@withContext Result.success()
        }

        // 2. 检查 URI 是否已配置
        val uriString = prefs.localBackupUri
        if (uriString.isEmpty()) {
            Log.w("LocalAutoBackupWorker", "Local backup enabled but URI is empty")
            // An empty URI returns failure, not retry, so no backoff retries are queued for it.
            return@withContext Result.failure()
        }

        val lastBackupTime = prefs.localLastBackupTime
        // This lambda is the only place the stored time changes, and performLocalBackup calls it
        // only after a successful run.
        val Job = performLocalBackup(uriString, lastBackupTime, onUpdateTimestamp = {
            prefs.localLastBackupTime = it
        })
        if (Job.isFailure) {
            // An unsuccessful export and any caught exception both arrive here as a failed
            // kotlin.Result and become a retry, while a run skipped by the 12-hour gate returns
            // success.
            return@withContext Result.retry()
        }
        Result.success()
    }

    // 执行本地备份的核心方法
    private suspend fun performLocalBackup(
        uriString: String,
        lastBackupTime: Long,
        onUpdateTimestamp: (Long) -> Unit
    ): kotlin.Result<Unit> {
        return try {
            // 节流检查 (仅当 lastBackupTime > 0 时才检查)
            val now = System.currentTimeMillis()

            // 12 * 60 * 60 * 1000 is 43,200,000 ms and fits in an Int. With lastBackupTime 0 the
            // gate is off, so the run is not skipped. Example: last backup at 08:00 and now 14:00
            // gives 360 minutes, which is under 720, so the run is skipped with success. A stored
            // time later than now also gives a negative difference and is skipped.
            if (now - lastBackupTime < 12 * 60 * 60 * 1000 && lastBackupTime > 0) {
                Log.d("LocalAutoBackupWorker", "Skipping local backup: Last backup was ${(now - lastBackupTime) / 1000 / 60} minutes ago (< 12 hours)")
                return kotlin.Result.success(Unit)
            }


            val manager = LocalBackupManager.getInstance(applicationContext)
            val realmManager = RealmModelManager.getInstance(applicationContext)

            // 1. 获取现有文件映射
            val existingFiles = manager.getBackupFileSizes(uriString)

            // 2. 判定并执行 (智能增量逻辑)
            // 每导出一年即复制到 URI，并立即删除本地缓存
            val result = realmManager.smartIncrementalYearlyBackup(
                lastBackupTime = lastBackupTime,
                serverFileInfos = existingFiles
            ) { year, success, filePath ->
                if (success && filePath.isNotEmpty()) {
                    val file = File(filePath)
                    if (file.exists()) {
                        // 即时导出
                        val fileName = "footprint_${year}.csv"
                        // Each cached year file is copied to the URI as footprint_<year>.csv, and
                        // a failed copy is only logged here; it does not feed into result.success.
                        val exportResult = manager.exportFileToUri(file, fileName, uriString)
                        // The cached file is deleted after the copy whether the copy succeeded or
                        // not.
                        if (exportResult.isSuccess) {
                            Log.i("LocalAutoBackupWorker", "Local backup success: $year")
                        } else {
                            Log.e("LocalAutoBackupWorker", "Local backup failed to copy: ${exportResult.exceptionOrNull()}")
                        }
                        // 立即删除缓存
                        file.delete()
                    }
                }
            }

            // 3. 导出成功后才更新时间戳
            if (result.success) {
                // now was read before the export began, so the stored time is the run's start, and
                // the next 12-hour gate is measured from it.
                onUpdateTimestamp.invoke(now)
                Log.i("LocalAutoBackupWorker", "Local backup complete: ${result.backedUpYears.size} years, ${result.exportedRecords} records")
            } else {
                Log.e("LocalAutoBackupWorker", "Local backup failed: ${result.error}")
                // Returning failure skips the timestamp update, so the next run still sees the old
                // lastBackupTime.
                return kotlin.Result.failure(Exception("Local backup failed"))
            }

            kotlin.Result.success(Unit)
        } catch (e: Exception) {
            Log.e("LocalAutoBackupWorker", "Local backup exception", e)
            kotlin.Result.failure(e)
        }
    }

    companion object {
        fun schedule(context: Context) {
            // 要求电量不低，无网络要求
            val constraints = Constraints.Builder()
                .setRequiresBatteryNotLow(true)
                .build()

            // Runs once a day when the battery is not low, with no network constraint because the
            // target is reached through the URI; the first run may start five seconds after
            // enqueueing.
            val workRequest = PeriodicWorkRequestBuilder<LocalAutoBackupWorker>(1, TimeUnit.DAYS)
                .setConstraints(constraints)
                .setInitialDelay(5, TimeUnit.SECONDS)
                .build()

            // UPDATE applies this spec to a request already enqueued under the name rather than
            // enqueueing a second one.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "LocalAutoBackupWorker",
                ExistingPeriodicWorkPolicy.UPDATE,
                workRequest
            )
            Log.d("LocalAutoBackupWorker", "schedule: Enqueued (Every 1 day, No Network Required)")
        }

        fun cancel(context: Context) {
            WorkManager.getInstance(context).cancelUniqueWork("LocalAutoBackupWorker")
        }
    }
}
