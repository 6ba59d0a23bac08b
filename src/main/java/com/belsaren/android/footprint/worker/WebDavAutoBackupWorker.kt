/*
 * Runs a daily WorkManager job that backs up data as yearly CSV files to up to two WebDAV servers,
 * a main one and a custom one, each with its own switch, credentials and last-backup time in
 * PrefsStore. doWork reads each enabled target's settings and hands them to performBackup.
 * performBackup checks the config and a 23-hour cooldown, tests the connection and lists remote
 * files, then lets the Realm manager export the years that need it, uploading each CSV as it is
 * produced. The companion object enqueues or cancels the periodic job under one unique name.
 */
package com.belsaren.android.footprint.worker

import android.content.Context
import android.util.Log
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.prefs.PrefsStore
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.Manager.WebDavBackupManager
import com.belsaren.android.footprint.Manager.WebDavBackupManager.WebDavConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.concurrent.TimeUnit
import com.belsaren.android.footprint.Manager.smartIncrementalYearlyBackup

/**
 * Worker whose result, success or retry, depends on whether any enabled WebDAV target failed
 * during this run.
 */
class WebDavAutoBackupWorker(
    context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    /**
     * Both targets run in turn on the IO dispatcher, and a failure on the first does not stop the
     * second. Any failure makes the whole run return Result.retry(), including a target that had
     * already succeeded.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        Log.d(TAG, "doWork started")
        
        val prefs = PrefsStore.sharedInstance
        var hasFailure = false

        // 只有当开关打开时才执行
        if (prefs.webdavAutoBackup) {
            // 配置对象
            val config = WebDavConfig(
                serverUrl = prefs.webdavServerUrl,
                username = prefs.webdavUsername,
                password = prefs.webdavPassword
            )

            // 执行备份逻辑
            val result = performBackup(config, prefs.webdavLastBackupTime) { prefs.webdavLastBackupTime = it }
            if (result.isFailure) {
                hasFailure = true
            }
        }

        if (prefs.customWebdavAutoBackup) {
            val customConfig = WebDavConfig(
                serverUrl = prefs.customWebdavServerUrl,
                username = prefs.customWebdavUsername,
                password = prefs.customWebdavPassword
            )
            // The callback writes to the custom target's own time field, so each server keeps a
            // separate cooldown.
            val customResult = performBackup(customConfig, prefs.customWebdavLastBackupTime) {
                prefs.customWebdavLastBackupTime = it
            }
            if (customResult.isFailure) {
                hasFailure = true
            }
        }

        // 如果没开启自动备份，直接返回成功，不消耗 retry
        if (!prefs.webdavAutoBackup && !prefs.customWebdavAutoBackup) {
            // With both switches off neither block ran, so success is returned and no retry is
            // scheduled.
            return@withContext Result.success()
        }

        if (hasFailure) {
            // 如果失败，让 WorkManager 稍后重试
            Result.retry()
        } else {
            Result.success()
        }
    }

    /**
     * Returns success when the cooldown skips the run or when all work completes, and failure on
     * an incomplete config, a failed connection test, a failed export or upload, or any thrown
     * exception. onBackupSuccess is called only on a full success.
     */
    private suspend fun performBackup(
        config: WebDavConfig,
        lastBackup: Long,
        onBackupSuccess: (Long) -> Unit
    ): kotlin.Result<Unit> {
        try {
            if (config.serverUrl.isEmpty() || config.username.isEmpty() || config.password.isEmpty()) {
                return kotlin.Result.failure(Exception("配置不完整"))
            }

            // This same timestamp is the one stored as the new last-backup time.
            val currentTime = System.currentTimeMillis()
            
            // 检查冷却时间 (23小时)
            if (currentTime - lastBackup < 23 * 60 * 60 * 1000L && lastBackup > 0) {
                // Reached only if an earlier backup exists and less than 82,800,000 ms have passed
                // since it. For example, a backup 600 minutes ago is skipped and reported as
                // success, so no retry follows. The 23-hour limit is below the one-day period, so
                // a periodic run that fires slightly early still backs up.
                Log.d(TAG, "Skipping backup: Last backup was ${(currentTime - lastBackup)/1000/60} minutes ago (< 23 hours)")
                return kotlin.Result.success(Unit)
            }

            val manager = WebDavBackupManager.getInstance(applicationContext)
            val realmManager = RealmModelManager.getInstance(applicationContext)

            // 1. 测试连接
            val connectionResult = manager.testConnection(config)
            if (connectionResult.isFailure) {
                 return kotlin.Result.failure(Exception("连接测试失败"))
            }

            // 2. 获取服务端文件列表（无法解析年份的文件记为 -1）
            val listResult = manager.listBackups(config)
            // A null map tells smartIncrementalYearlyBackup that the server listing failed, which
            // is different from an empty map.
            val remoteFilesMap: Map<Int, Long>? = if (listResult.isFailure) {
                // 文件列表获取失败
                Log.w(TAG, "无法获取服务端文件列表: ${listResult.exceptionOrNull()?.message}, 将使用本地时间判断")
                null
            } else {
                listResult.getOrNull()?.associate { remoteInfo ->
                    val year = try {
                        // "footprint_2023.csv" becomes "2023" and then 2023. Names that do not
                        // parse map to -1, and associate keeps only the last entry for each key,
                        // so several such files collapse into one -1 entry.
                        val yearStr = remoteInfo.name.replace("footprint_", "").replace(".csv", "")
                        yearStr.toInt()
                    } catch (e: Exception) {
                        -1
                    }
                    year to remoteInfo.size
                } ?: emptyMap()
            }

            // 3. 执行年度备份 (集成上传逻辑)
            var uploadFailed = false
            // Upload errors inside the callback set uploadFailed instead of ending the backup. The
            // local CSV is deleted whether or not the upload worked. Files are uploaded under the
            // same footprint_<year>.csv pattern that is parsed above.
            val result = realmManager.smartIncrementalYearlyBackup(
                lastBackupTime = lastBackup,
                serverFileInfos = remoteFilesMap,
                onYearBackup = { year, success, csvPath ->
                    if (success && csvPath.isNotEmpty()) {
                        val file = File(csvPath)
                        if (file.exists()) {
                             val fileName = "footprint_$year.csv"
                             val uploadResult = manager.uploadBackup(file, fileName, config)
                             if (uploadResult.isSuccess) {
                                 Log.i(TAG, "年度备份上传成功($year): ${file.length()/1024}KB")
                             } else {
                                 Log.e(TAG, "年度备份上传失败($year): ${uploadResult.exceptionOrNull()?.message}")
                                 uploadFailed = true
                             }
                             
                             // 无论上传成功与否都删除本地文件
                             file.delete()
                        }
                    } else {
                         Log.w(TAG, "年度备份失败($year)")
                    }
                }
            )
            
            // The time is saved only when both the export and every upload succeeded. After a
            // failure the old time stays, so the next run is not blocked by the cooldown.
            if (result.success && !uploadFailed) {
                // save time
                onBackupSuccess(currentTime)
                Log.i(TAG, "智能增量年度备份完成: ${result.backedUpYears.size}个年份，${result.exportedRecords}条记录")
                
                return kotlin.Result.success(Unit)
            } else {
                 Log.e(TAG, "智能增量年度备份失败: ${result.error}")
                 return kotlin.Result.failure(Exception("备份过程中出错"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "Backup exception", e)
            return kotlin.Result.failure(e)
        }
    }

    companion object {
        private const val TAG = "WebDavAutoBackupWorker"
        private const val WORK_NAME = "WebDavAutoBackupWorker"

        /**
         * Runs only with a network connection and a battery that is not low, first after 60
         * seconds and then once a day. UPDATE replaces any existing job with the same name instead
         * of adding a second one.
         */
        fun scheduleAutoBackup(context: Context) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresBatteryNotLow(true)
                .build()

            val workRequest = PeriodicWorkRequestBuilder<WebDavAutoBackupWorker>(
                1, // repeatInterval
                TimeUnit.DAYS // repeatIntervalTimeUnit
            )
                .setConstraints(constraints)
                .setInitialDelay(60, TimeUnit.SECONDS) // 首次延迟执行
                .build()

            // Use UPDATE to ensure changes in timing/constraints are picked up
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                WORK_NAME,
                ExistingPeriodicWorkPolicy.UPDATE, 
                workRequest
            )
            Log.d(TAG, "scheduleAutoBackup: Enqueued with UPDATE policy (Every 1 day)")
        }
        
        /**
         * Uses the same unique name as scheduleAutoBackup, so it cancels the periodic job that
         * method enqueued.
         */
        fun cancelAutoBackup(context: Context) {
            WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME)
        }
    }
}
