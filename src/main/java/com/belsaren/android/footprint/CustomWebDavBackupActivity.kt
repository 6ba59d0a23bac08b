/*
 * Hosts a Compose screen for configuring a custom WebDAV server and backing up to it. On creation
 * it picks a theme from the stored map display type. It then reads the saved server URL,
 * credentials, auto-backup flag and last-backup time from PrefsStore and hands them to
 * WebDavBackupScreen along with callbacks. The callbacks run on a composition-scoped coroutine:
 * connection tests and backups return Result values that are reported to a listener as a success
 * flag plus message, and file listings are written into Compose state the screen reads. A backup
 * combines the remote file list with the last backup time to drive the yearly export, and only a
 * fully successful run advances the stored timestamp.
 */
package com.belsaren.android.footprint

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import app.prefs.PrefsStore
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.Manager.WebDavBackupManager
import com.belsaren.android.footprint.Manager.smartIncrementalYearlyBackup
import com.belsaren.android.footprint.ui.components.webdavBackup.WebDavBackupScreen
import com.belsaren.android.footprint.worker.WebDavAutoBackupWorker
import kotlinx.coroutines.launch

/**
 * Both lateinit managers are assigned in onCreate before setContent, so every screen callback can
 * use them; touching them before onCreate would throw.
 */
class CustomWebDavBackupActivity : BaseActivity() {

    private lateinit var webDavManager: WebDavBackupManager
    private lateinit var realmManager: RealmModelManager

    override fun onCreate(savedInstanceState: Bundle?) {
        // Any exception while reading preferences falls back to Theme_FootPrint.
        val themeResId = try {
            val prefsStore = PrefsStore.getSharedInstance()
            val mapType = prefsStore.mapDisplayType
            // Map types 0, 5 and 7 use the default theme, all others the light one
            when (mapType) {
                0, 5, 7 -> R.style.Theme_FootPrint
                else -> R.style.Theme_FootPrint_Light
            }
        } catch (e: Exception) {
            R.style.Theme_FootPrint
        }

        // The theme must be set before super.onCreate so it applies to the window being created.
        setTheme(themeResId)
        super.onCreate(savedInstanceState)

        webDavManager = WebDavBackupManager.getInstance(this)
        realmManager = RealmModelManager.getInstance(this)

        setContent {
            val prefsStore = PrefsStore.getSharedInstance()

            // These values are read from PrefsStore inside the composition and feed the screen's
            // initial field values.
            val title = getString(R.string.backup_custom_webdav_title)
            val serverUrl = prefsStore.customWebdavServerUrl
            val savedUsername = prefsStore.customWebdavUsername
            val savedPassword = prefsStore.customWebdavPassword
            val isAutoBackupEnabled = prefsStore.customWebdavAutoBackup
            val lastBackupTime = prefsStore.customWebdavLastBackupTime
            val exampleUrl = "https://example.com/dav/"
            val instructionSteps = listOf(
                getString(R.string.backup_custom_instruction_1),
                getString(R.string.backup_custom_instruction_2),
                getString(R.string.backup_custom_instruction_3),
                getString(R.string.backup_custom_instruction_4),
                getString(R.string.backup_custom_instruction_5),
                getString(R.string.backup_custom_instruction_6),
                getString(R.string.backup_custom_instruction_7),
                getString(R.string.backup_custom_instruction_8)
            )

            // remember keeps the list and loading flag across recompositions; loadFiles writes
            // their value and the screen recomposes when they change.
            val backupFiles = remember { mutableStateOf<List<WebDavBackupManager.BackupFileInfo>>(emptyList()) }
            val isLoadingFiles = remember { mutableStateOf(false) }
            val scope = rememberCoroutineScope()

            // 初始加载
            LaunchedEffect(Unit) {
                // LaunchedEffect(Unit) runs once when the content first composes, and a listing is
                // fetched only when URL, username and password were all saved.
                if (serverUrl.isNotEmpty() && savedUsername.isNotEmpty() && savedPassword.isNotEmpty()) {
                    loadFiles(
                        scope, serverUrl, savedUsername, savedPassword,
                        isLoadingFiles, backupFiles
                    )
                }
            }

            WebDavBackupScreen(
                title = title,
                initialServerUrl = serverUrl.ifEmpty { exampleUrl },
                initialUsername = savedUsername,
                initialPassword = savedPassword,
                initialAutoBackupEnabled = isAutoBackupEnabled,
                lastBackupTimestamp = lastBackupTime,
                backupHint = instructionSteps.joinToString("\n"),
                backupHistory = emptyList(),
                onBackClick = { finish() },
                onTestConnection = { url, user, pass, listener ->
                    scope.launch {
                        val result = testConnectionSuspend(url, user, pass)
                        // The message is null on success, or the failure's message otherwise.
                        listener(result.isSuccess, result.exceptionOrNull()?.message)
                    }
                },
                onSaveSettings = { url, user, pass, autoBackup ->
                    saveWebDavSettings(url, user, pass, autoBackup)
                },
                onBackupNow = { url, user, pass, listener ->
                    scope.launch {
                        val result = performBackupSuspend(url, user, pass)
                        if (result.isSuccess) {
                            // 备份成功后，使用当前的服务器配置参数刷新文件列表
                            loadFiles(scope, url, user, pass, isLoadingFiles, backupFiles)
                        }
                        // On success the listener receives the summary text from
                        // performBackupSuspend; on failure it receives the error message.
                        listener(result.isSuccess, result.getOrNull() ?: result.exceptionOrNull()?.message)
                    }
                },
                fileList = backupFiles.value,
                isLoadingFiles = isLoadingFiles.value,
                onLoadFiles = { url, user, pass ->
                    loadFiles(
                        scope, url, user, pass,
                        isLoadingFiles, backupFiles
                    )
                }
            )
        }
    }

    /**
     * Returns at once if any value is empty. Otherwise it flags loading, asks the manager for the
     * listing and replaces the list only on success, so a failed Result leaves the previous list
     * shown. A thrown exception is logged, and the finally block always clears the loading flag.
     */
    private fun loadFiles(
        scope: kotlinx.coroutines.CoroutineScope,
        serverUrl: String,
        user: String,
        pass: String,
        isLoading: androidx.compose.runtime.MutableState<Boolean>,
        files: androidx.compose.runtime.MutableState<List<WebDavBackupManager.BackupFileInfo>>
    ) {
        if (serverUrl.isEmpty() || user.isEmpty() || pass.isEmpty()) return

        scope.launch {
            isLoading.value = true
            try {
                val config = WebDavBackupManager.WebDavConfig(serverUrl, user, pass)
                val result = webDavManager.listBackups(config)
                if (result.isSuccess) {
                    files.value = result.getOrNull() ?: emptyList()
                }
            } catch (e: Exception) {
                android.util.Log.e("CustomWebDav", "Failed to load files", e)
            } finally {
                isLoading.value = false
            }
        }
    }

    /**
     * A blank field fails before the manager is called. A failure Result returned by the manager
     * passes through unchanged, while a thrown exception is wrapped with the test-failed prefix,
     * or the unknown-error text when it has no message.
     */
    private suspend fun testConnectionSuspend(serverUrl: String, username: String, password: String): Result<Unit> {
        return try {
            if (serverUrl.isBlank() || username.isBlank() || password.isBlank()) {
                return Result.failure(Exception(getString(R.string.webdav_error_incomplete_info)))
            }
            val config = WebDavBackupManager.WebDavConfig(serverUrl, username, password)
            webDavManager.testConnection(config)
        } catch (e: Exception) {
            android.util.Log.e("CustomWebDavActivity", "Test connection failed", e)
            Result.failure(Exception(getString(R.string.webdav_error_test_failed_prefix) + (e.message ?: getString(R.string.webdav_error_unknown))))
        }
    }

    /**
     * The old auto-backup flag is read before being overwritten so that only an actual on/off
     * transition touches the worker schedule; saving with the flag unchanged schedules nothing.
     */
    private fun saveWebDavSettings(url: String, user: String, pass: String, autoBackup: Boolean) {
        val prefsStore = PrefsStore.getSharedInstance()
        val oldAutoBackup = prefsStore.customWebdavAutoBackup
        prefsStore.customWebdavServerUrl = url
        prefsStore.customWebdavUsername = user
        prefsStore.customWebdavPassword = pass
        prefsStore.customWebdavAutoBackup = autoBackup
        
        if (autoBackup && !oldAutoBackup) {
            WebDavAutoBackupWorker.scheduleAutoBackup(this)
        } else if (!autoBackup && oldAutoBackup) {
            // customWebdavAutoBackup was just set to false, so cancelling hinges on the other
            // webdavAutoBackup flag also being off, since both share the same worker.
            if (!prefsStore.webdavAutoBackup && !prefsStore.customWebdavAutoBackup){
                WebDavAutoBackupWorker.cancelAutoBackup(this)
            }
        }
    }

    private suspend fun performBackupSuspend(serverUrl: String, user: String, pass: String): Result<String> {
        return try {
            // Any empty value yields the not-configured failure without contacting the server.
            val config = if (serverUrl.isEmpty() || user.isNullOrEmpty() || pass.isNullOrEmpty()) null else WebDavBackupManager.WebDavConfig(serverUrl, user, pass)
            if (config == null) return Result.failure(Exception(getString(R.string.webdav_error_not_configured)))

            val prefsStore = PrefsStore.getSharedInstance()
            val lastBackupTime = prefsStore.customWebdavLastBackupTime

            val remoteFilesResult = webDavManager.listBackups(config)
            val remoteFilesMap = if (remoteFilesResult.isSuccess) {
                remoteFilesResult.getOrNull()?.associate {
                    // Maps each remote file to year and size, e.g. "footprint_2023.csv" becomes
                    // "2023" and then 2023. Names that do not parse map to -1, and associate keeps
                    // the last entry for a repeated key.
                    val yearStr = it.name.replace("footprint_", "").replace(".csv", "")
                    val year = try { yearStr.toInt() } catch (e: Exception) { -1 }
                    year to it.size
                } ?: emptyMap()
            } else {
                android.util.Log.w("CustomWebDavActivity", "无法获取服务端文件列表: ${remoteFilesResult.exceptionOrNull()?.message}, 将使用本地时间判断")
                // null is passed instead of an empty map when the listing failed, so an unreadable
                // server stays distinguishable from one with no files.
                null
            }

            // A year whose upload fails is not counted as backed up; its reason fails the backup.
            var uploadError: String? = null
            // The callback runs per year with an export path. The upload name footprint_<year>.csv
            // matches the pattern parsed above, so the next run recognises the file. uploadError
            // keeps only the most recent failure.
            val backupResult = realmManager.smartIncrementalYearlyBackup(
                lastBackupTime = lastBackupTime,
                serverFileInfos = remoteFilesMap
            ) { year, success, filePath ->
                if (success && filePath.isNotEmpty()) {
                    val file = java.io.File(filePath)
                    if (file.exists()) {
                        val remoteFileName = "footprint_${year}.csv"
                        val uploadResult = webDavManager.uploadBackup(file, remoteFileName, config)
                        if (uploadResult.isFailure) {
                            uploadError = getString(R.string.webdav_log_upload_failed, year.toString(), uploadResult.exceptionOrNull()?.message).also { android.util.Log.e("CustomWebDavActivity", it) }
                        } else {
                            // The size is whole kilobytes by integer division, e.g. 3000 bytes
                            // logs as 2.
                            android.util.Log.i("CustomWebDavActivity", getString(R.string.webdav_log_upload_success, year.toString(), file.length() / 1024))
                        }
                        // The local export is deleted whether the upload succeeded or not.
                        file.delete()
                    }
                } else {
                    android.util.Log.w("CustomWebDavActivity", getString(R.string.webdav_log_backup_failed, year.toString()))
                }
            }

            if (backupResult.success && uploadError == null) {
                // Set only when the backup succeeded and every upload landed.
                prefsStore.customWebdavLastBackupTime = System.currentTimeMillis()
                // Integer division truncates, e.g. 1999 ms becomes "1秒".
                val durationStr = "${backupResult.durationMs / 1000}秒"
                val yearsMsg = if (backupResult.backedUpYears.isNotEmpty()) {
                    getString(R.string.webdav_msg_years_prefix) + backupResult.backedUpYears.joinToString(", ")
                } else {
                    getString(R.string.webdav_msg_no_new_data)
                }
                // A successful run that exported no records reports the already-up-to-date message
                // instead of the summary.
                if (backupResult.exportedRecords > 0) {
                    Result.success(getString(R.string.webdav_msg_backup_complete_smart, backupResult.exportedRecords, durationStr, yearsMsg))
                } else {
                    Result.success(getString(R.string.webdav_msg_backup_complete_latest))
                }
            } else {
                // The backup's own error takes precedence over an upload error, with a generic
                // smart-backup message as the last fallback.
                Result.failure(Exception(getString(R.string.webdav_error_backup_failed_prefix) + (backupResult.error ?: uploadError ?: getString(R.string.webdav_error_backup_failed_smart))))
            }
        } catch (e: Exception) {
            android.util.Log.e("CustomWebDavActivity", "Backup failed", e)
            // Exceptions thrown anywhere above, including from listing or uploading, end here with
            // the backup-failed prefix.
            Result.failure(Exception(getString(R.string.webdav_error_backup_failed_prefix) + (e.message ?: getString(R.string.webdav_error_unknown))))
        }
    }
}
