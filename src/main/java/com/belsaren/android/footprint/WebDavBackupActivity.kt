/*
 * Lets the user enter WebDAV credentials, test them, save them, back up local data to the server
 * by year and see the backup files already there. onCreate picks a theme, takes the two manager
 * singletons and builds a Compose screen whose callbacks lead into the private suspend helpers and
 * loadFiles. A backup first lists the server's yearly files and passes their sizes to the Realm
 * manager's incremental export. Each exported year is then uploaded as footprint_<year>.csv, and
 * the backup time is recorded only when everything succeeded. Saving settings writes PrefsStore,
 * reconfigures the WebDAV manager and schedules or cancels the auto-backup worker.
 */
package com.belsaren.android.footprint

import android.os.Bundle
import android.util.Log
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.work.WorkManager
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.Manager.RealmModelManager.BackupResult
import com.belsaren.android.footprint.Manager.smartIncrementalYearlyBackup
import com.belsaren.android.footprint.Manager.WebDavBackupManager
import com.belsaren.android.footprint.Manager.WebDavBackupManager.BackupFileInfo
import com.belsaren.android.footprint.Manager.WebDavBackupManager.WebDavConfig
import com.belsaren.android.footprint.ui.components.webdavBackup.WebDavBackupScreen
import com.belsaren.android.footprint.worker.WebDavAutoBackupWorker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.prefs.PrefsStore
import java.io.File

class WebDavBackupActivity : BaseActivity() {

    /**
     * Both managers are lateinit and assigned in onCreate before setContent, so the UI callbacks
     * and helpers below can use them.
     */
    private lateinit var webDavManager: WebDavBackupManager
    private lateinit var realmManager: RealmModelManager

    override fun onCreate(savedInstanceState: Bundle?) {
        // Apply theme based on map display settings
        val themeId = try {
            // A mapDisplayType of 0, 5 or 7 selects Theme_FootPrint and any other value selects
            // the light theme; if reading the preference throws, the default theme is used.
            val mapDisplayType = PrefsStore.getSharedInstance().mapDisplayType
            when (mapDisplayType) {
                0, 5, 7 -> R.style.Theme_FootPrint
                else -> R.style.Theme_FootPrint_Light
            }
        } catch (e: Exception) {
            R.style.Theme_FootPrint
        }
        // setTheme has to run before super.onCreate, or the chosen theme would not apply to the
        // window and its content.
        setTheme(themeId)

        super.onCreate(savedInstanceState)

        // Initialize WebDavBackupManager
        webDavManager = WebDavBackupManager.getInstance(this)
        realmManager = RealmModelManager.getInstance(this)

        setContent {
            val prefsStore = PrefsStore.getSharedInstance()

            // Initialize states from PrefsStore
            val serverUrl = prefsStore.webdavServerUrl
            // These stored values seed the screen's initial fields and decide whether the first
            // file listing runs.
            val username = prefsStore.webdavUsername
            val password = prefsStore.webdavPassword
            val autoBackupEnabled = prefsStore.webdavAutoBackup
            val lastBackupTime = prefsStore.webdavLastBackupTime

            // Backup instructions
            val instructions = listOf(
                getString(R.string.backup_instruction_1),
                getString(R.string.backup_instruction_2),
                getString(R.string.backup_instruction_3),
                getString(R.string.backup_instruction_4),
                getString(R.string.backup_instruction_5),
                getString(R.string.backup_instruction_6),
                getString(R.string.backup_instruction_7),
                getString(R.string.backup_instruction_8)
            )

            // State for file list and loading state
            val existingFiles = remember { mutableStateOf<List<WebDavBackupManager.BackupFileInfo>>(emptyList()) }
            // remember keeps both states across recompositions, and loadFiles is the only code
            // here that writes them.
            val isLoadingFiles = remember { mutableStateOf(false) }

            // CoroutineScope for launching coroutines in Compose
            val scope = androidx.compose.runtime.rememberCoroutineScope()

            // With the Unit key this runs once when the content enters composition, and it lists
            // files only if all three saved credentials are non-empty.
            LaunchedEffect(Unit) {
                if (serverUrl.isNotEmpty() && username.isNotEmpty() && password.isNotEmpty()) {
                    loadFiles(scope, isLoadingFiles, existingFiles, serverUrl, username, password)
                }
            }

            // Reading .value inside the composable subscribes it, so updates made by loadFiles
            // recompose the screen with the new list and spinner state.
            val existingFilesValue = existingFiles.value
            val isLoadingFilesValue = isLoadingFiles.value

            // An empty saved URL falls back to a preset default address, and backupHistory is
            // always passed as an empty list.
            WebDavBackupScreen(
                title = getString(R.string.backup_webdav_title),
                initialServerUrl = serverUrl.ifEmpty { "https://dav.jianguoyun.com/dav/" },
                initialUsername = username,
                initialPassword = password,
                initialAutoBackupEnabled = autoBackupEnabled,
                lastBackupTimestamp = lastBackupTime,
                backupHint = instructions.joinToString("\n"),
                backupHistory = emptyList(),
                onBackClick = { finish() },
                onTestConnection = { url, user, pass, listener ->
                    scope.launch {
                        // The scope belongs to this composition, so leaving the screen cancels a
                        // test that is still running. The listener gets the success flag and the
                        // error message, which is null on success.
                        val result = testConnectionSuspend(url, user, pass)
                        listener(result.isSuccess, result.exceptionOrNull()?.message)
                    }
                },
                onSaveSettings = { url, user, pass, autoBackup ->
                    onConfigChanged(url, user, pass, autoBackup)
                },
                onBackupNow = { url, user, pass, listener ->
                    scope.launch {
                        val result = performBackupSuspend(url, user, pass)
                        if (result.isSuccess) {
                            // Lists the server again after a successful backup so the new yearly
                            // files appear. loadFiles starts its own coroutine, so the listener
                            // below does not wait for that listing.
                            loadFiles(scope, isLoadingFiles, existingFiles, url, user, pass)
                        }
                        // On success the listener gets the summary message from
                        // performBackupSuspend, and on failure it gets the exception's message.
                        listener(result.isSuccess, result.getOrNull() ?: result.exceptionOrNull()?.message)
                    }
                },
                fileList = existingFilesValue,
                isLoadingFiles = isLoadingFilesValue,
                onLoadFiles = { url, user, pass ->
                    loadFiles(scope, isLoadingFiles, existingFiles, url, user, pass)
                }
            )
        }

        // Observe work status
        WorkManager.getInstance(this)
            .getWorkInfosForUniqueWorkLiveData("WebDavAutoBackupWorker")
            .observe(this) { workInfoList ->
                workInfoList?.let {
                    // The observer only logs the state, attempt count and tags of the unique work
                    // named "WebDavAutoBackupWorker", and it stops when the activity's lifecycle
                    // ends.
                    if (it.isEmpty()) {
                        Log.d("WorkManager", "No work found")
                    } else {
                        for (workInfo in it) {
                            Log.d("WorkManager", "Work State: ${workInfo.state}")
                            Log.d("WorkManager", "Run Attempt: ${workInfo.runAttemptCount}")
                            Log.d("WorkManager", "Tags: ${workInfo.tags}")
                        }
                    }
                }
            }
    }

    /**
     * Tests the WebDAV connection with the given credentials
     */
    private suspend fun testConnectionSuspend(url: String, username: String, password: String): Result<Unit> {
        return try {
            // isBlank also rejects values made only of whitespace, which the empty checks in
            // performBackupSuspend and loadFiles let through. The early return leaves the try
            // without building a config.
            if (url.isBlank() || username.isBlank() || password.isBlank()) {
                return Result.failure(Exception(getString(R.string.webdav_error_incomplete_info)))
            }
            val config = WebDavConfig(url, username, password)
            webDavManager.testConnection(config)
        } catch (e: Exception) {
            Log.e("WebDavBackupActivity", "Test connection failed", e)
            // A failure Result returned by testConnection passes through unchanged; only a thrown
            // exception is wrapped with the localized prefix.
            Result.failure(Exception(getString(R.string.webdav_error_test_failed_prefix) + (e.message ?: getString(R.string.webdav_error_unknown))))
        }
    }

    /**
     * Performs a smart incremental backup to the WebDAV server
     */
    private suspend fun performBackupSuspend(url: String, username: String, password: String): Result<String> {
        return try {
            // All three values must be non-empty to build a config; otherwise the backup ends at
            // once with a not-configured failure.
            val config = if (url.isNotEmpty() && username.isNotEmpty() && password.isNotEmpty()) {
                WebDavConfig(url, username, password)
            } else {
                null
            }

            if (config == null) {
                return Result.failure(Exception(getString(R.string.webdav_error_not_configured)))
            }

            // 获取上次备份时间
            val prefsStore = PrefsStore.getSharedInstance()
            val lastBackupMs = prefsStore.webdavLastBackupTime

            // 获取服务端文件列表（年份 -> 文件大小）
            val getFilesResult = webDavManager.listBackups(config)
            // Builds a map from year to file size, or null when listing fails, and the log then
            // notes that local time will decide. For example, footprint_2021.csv maps to 2021. A
            // name that does not reduce to an integer maps to -1, so several such files collapse
            // into one entry holding the last size.
            val serverFileSizes: Map<Int, Long>? = if (getFilesResult.isSuccess) {
                getFilesResult.getOrNull()?.associate { fileInfo: BackupFileInfo ->
                    val year = try {
                        fileInfo.name.replace("footprint_", "").replace(".csv", "").toInt()
                    } catch (e: Exception) {
                        -1
                    }
                    year to fileInfo.size
                } ?: emptyMap()
            } else {
                Log.w("WebDavBackupActivity", "无法获取服务端文件列表: ${getFilesResult.exceptionOrNull()?.message}, 将使用本地时间判断")
                null
            }

            // 智能增量备份；上传失败的年份不算已备份，其原因作为备份失败的原因
            var uploadError: String? = null
            // The callback runs once per year. Only a successful export with a non-empty path that
            // still exists is uploaded. uploadError keeps the message of the last failed upload.
            val backupResult: BackupResult = realmManager.smartIncrementalYearlyBackup(
                lastBackupTime = lastBackupMs,
                serverFileInfos = serverFileSizes,
                onYearBackup = { year, success, filePath ->
                    if (success && filePath.isNotEmpty()) {
                        val exportFile = File(filePath)
                        if (exportFile.exists()) {
                            // The remote name uses the same pattern that the year parsing above
                            // reverses, so the next run can match these files to their years.
                            val remoteFileName = "footprint_$year.csv"
                            val uploadResult = webDavManager.uploadBackup(exportFile, remoteFileName, config)
                            if (uploadResult.isFailure) {
                                uploadError = getString(R.string.webdav_log_upload_failed, year.toString(), uploadResult.exceptionOrNull()?.message).also { Log.e("WebDavBackupActivity", it) }
                            } else {
                                Log.i("WebDavBackupActivity", getString(R.string.webdav_log_upload_success, year.toString(), exportFile.length() / 1024))
                            }
                            // The local export is deleted whether or not the upload succeeded.
                            exportFile.delete()
                        }
                    } else {
                        Log.w("WebDavBackupActivity", getString(R.string.webdav_log_backup_failed, year.toString()))
                    }
                }
            )

            // Requiring no upload error as well means a year that failed to upload is not covered
            // by the new backup time, so the next run compares against the older time.
            if (backupResult.success && uploadError == null) {
                // Set only when the whole backup succeeded and every upload landed.
                prefsStore.webdavLastBackupTime = System.currentTimeMillis()
                // Integer division gives whole seconds; for example, 2500 ms becomes "2" followed
                // by the seconds suffix.
                val durationStr = "${backupResult.durationMs / 1000}秒"
                val yearsStr = if (backupResult.backedUpYears.isNotEmpty()) {
                    getString(R.string.webdav_msg_years_prefix) + backupResult.backedUpYears.joinToString(", ")
                } else {
                    getString(R.string.webdav_msg_no_new_data)
                }
                // When no records were exported, the shorter "already latest" message is used
                // instead of the count, duration and years summary.
                val successMsg = if (backupResult.exportedRecords > 0) {
                    getString(R.string.webdav_msg_backup_complete_smart,
                        backupResult.exportedRecords,
                        durationStr,
                        yearsStr)
                } else {
                    getString(R.string.webdav_msg_backup_complete_latest)
                }
                Result.success(successMsg)
            } else {
                // The failure reason comes first from the export's own error, then from the last
                // upload error, and otherwise from a generic message.
                Result.failure(Exception(getString(R.string.webdav_error_backup_failed_prefix) + (backupResult.error ?: uploadError ?: getString(R.string.webdav_error_backup_failed_smart))))
            }
        } catch (e: Exception) {
            // Any exception thrown on the way, including from listBackups or uploads, becomes a
            // failure Result that carries the localized prefix.
            Log.e("WebDavBackupActivity", "Backup failed", e)
            Result.failure(Exception(getString(R.string.webdav_error_backup_failed_prefix) + (e.message ?: getString(R.string.webdav_error_unknown))))
        }
    }

    /**
     * Load files from WebDAV server
     */
    private fun loadFiles(
        scope: CoroutineScope,
        isLoadingFiles: androidx.compose.runtime.MutableState<Boolean>,
        existingFiles: androidx.compose.runtime.MutableState<List<WebDavBackupManager.BackupFileInfo>>,
        url: String,
        username: String,
        password: String
    ) {
        // Missing credentials return without touching either state, so the current list and
        // loading flag stay as they are.
        if (url.isEmpty() || username.isEmpty() || password.isEmpty()) {
            return
        }

        scope.launch {
            // The flag is set inside the coroutine, and the finally block clears it after success,
            // an exception or cancellation.
            isLoadingFiles.value = true
            try {
                val config = WebDavConfig(url, username, password)
                val result = webDavManager.listBackups(config)
                // A failure Result leaves the previous list in place; only a successful listing
                // replaces it.
                if (result.isSuccess) {
                    existingFiles.value = result.getOrNull() ?: emptyList()
                }
            } catch (e: Exception) {
                Log.e("WebDavBackup", "Failed to load files", e)
            } finally {
                isLoadingFiles.value = false
            }
        }
    }

    /**
     * Handle configuration change and schedule/cancel auto backup
     */
    private fun onConfigChanged(
        url: String,
        username: String,
        password: String,
        autoBackupEnabled: Boolean
    ) {
        val prefsStore = PrefsStore.getSharedInstance()
        // The old flag is read before being overwritten, so the worker is scheduled only when
        // auto-backup turns on. It is cancelled only when auto-backup turns off and
        // customWebdavAutoBackup is also off. Saving with the flag unchanged neither schedules nor
        // cancels.
        val wasAutoBackupEnabled = prefsStore.webdavAutoBackup

        // 保存配置到 PrefsStore
        prefsStore.webdavServerUrl = url
        prefsStore.webdavUsername = username
        prefsStore.webdavPassword = password
        prefsStore.webdavAutoBackup = autoBackupEnabled

        // 更新 WebDavBackupManager 配置
        if (url.isNotEmpty() && username.isNotEmpty() && password.isNotEmpty()) {
            webDavManager.serverUrl = url.trimEnd('/')
            webDavManager.username = username
            webDavManager.password = password
            try {
                // If creating the client throws, isConfigured is cleared and the exception is
                // rethrown out of the save callback. The new values are already written to
                // PrefsStore at that point, and the worker scheduling below does not run.
                WebDavBackupManager.createClient(username, password)
                webDavManager.isConfigured = true
                Log.d("WebDavBackupManager", "WebDAV configured successfully")
            } catch (e: Exception) {
                Log.e("WebDavBackupManager", "Failed to configure WebDAV", e)
                webDavManager.isConfigured = false
                throw e
            }
        }

        // 处理自动备份的调度
        if (autoBackupEnabled && !wasAutoBackupEnabled) {
            // 启用自动备份：调度 Worker
            WebDavAutoBackupWorker.scheduleAutoBackup(this)
        } else if (!autoBackupEnabled && wasAutoBackupEnabled) {
            // 禁用自动备份：检查自定义备份是否也在使用
            if (!prefsStore.webdavAutoBackup && !prefsStore.customWebdavAutoBackup) {
                // 两者都不需要，取消 Worker
                WebDavAutoBackupWorker.cancelAutoBackup(this)
            }
        }
    }
}
