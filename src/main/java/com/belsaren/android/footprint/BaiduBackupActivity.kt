/*
 * Hosts the cloud backup screen. The Compose UI keeps login status, account names and the remote
 * file list as state, and each button runs a suspend call on the composition scope and then
 * refreshes that state. Login exchanges a code the user copies from a browser authorization page,
 * and logout revokes the session. Backup Now gets a token, may migrate old backups, lists remote
 * files to learn per-year sizes, exports changed years as CSV and uploads them, and records the
 * backup time only on full success.
 */
package com.belsaren.android.footprint

import android.os.Bundle
import android.util.Log
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.work.WorkManager
import app.browser.BrowserLauncher
import app.prefs.PrefsStore
import com.belsaren.android.footprint.Manager.BaiduBackupManager
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.Manager.smartIncrementalYearlyBackup
import com.belsaren.android.footprint.ui.components.baiduBackup.BaiduBackupScreen
import com.belsaren.android.footprint.worker.BaiduAutoBackupWorker
import java.io.File
import kotlinx.coroutines.launch

/**
 * 百度网盘备份：网页授权或输入授权码登录，测试连接，立即备份（按年份增量上传 CSV），
 * 查看/删除云端备份，退出登录，每日自动备份开关。
 */
class BaiduBackupActivity : BaseActivity() {

    /**
     * Assigned in onCreate before setContent, so the composable callbacks and performBackup can
     * use it.
     */
    private lateinit var baiduManager: BaiduBackupManager

    /** 授权结果返回后刷新登录状态与文件列表（由 setContent 设置） */
    var refreshCallback: (() -> Unit)? = null

    companion object {
        private const val TAG = "BaiduBackupActivity"
        /** 网页授权地址（授权主机是设置项：系统属性 footprint.baidu.oauth_url），授权码显示在页面上供用户复制 */
        private val OAUTH_URL: String
            get() = (System.getProperty("footprint.baidu.oauth_url")?.trimEnd('/') ?: "https://openapi.baidu.com") +
                "/oauth/2.0/authorize?response_type=code&redirect_uri=oob&scope=basic,netdisk&client_id="
    }

    /**
     * The theme must be set before super.onCreate so the window and views use it. Styles 0, 5 and
     * 7 are dark, anything else is light, and a failed read falls back to dark.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val themeResId = try {
            when (PrefsStore.getSharedInstance().mapDisplayType) {
                0, 5, 7 -> R.style.Theme_FootPrint
                else -> R.style.Theme_FootPrint_Light
            }
        } catch (e: Exception) {
            R.style.Theme_FootPrint
        }
        setTheme(themeResId)
        super.onCreate(savedInstanceState)

        baiduManager = BaiduBackupManager.getInstance(this)

        setContent {
            val prefs = PrefsStore.getSharedInstance()
            val scope = rememberCoroutineScope()
            // Login is inferred from a non-blank stored session key. This value and the names
            // change only through refresh().
            val isLoggedIn = remember { mutableStateOf(prefs.baiduSessionKey.isNotBlank()) }
            val baiduName = remember { mutableStateOf(prefs.baiduBaiduName) }
            val netdiskName = remember { mutableStateOf(prefs.baiduNetdiskName) }
            val files = remember { mutableStateOf<List<BaiduBackupManager.BackupFileInfo>>(emptyList()) }
            val isLoadingFiles = remember { mutableStateOf(false) }

            // Does nothing while logged out; otherwise it fetches the list on the scope and shows
            // the loading flag meanwhile.
            fun loadFiles() {
                if (!isLoggedIn.value) return
                scope.launch {
                    isLoadingFiles.value = true
                    try {
                        val result = baiduManager.listBackups()
                        // A failed listing keeps the previous list.
                        result.getOrNull()?.let { files.value = it }
                    } finally {
                        // finally clears the flag even if listBackups throws or the coroutine is
                        // cancelled.
                        isLoadingFiles.value = false
                    }
                }
            }

            fun refresh() {
                // Re-reads everything from PrefsStore. When logged out, it clears the list instead
                // of fetching it.
                isLoggedIn.value = prefs.baiduSessionKey.isNotBlank()
                baiduName.value = prefs.baiduBaiduName
                netdiskName.value = prefs.baiduNetdiskName
                if (isLoggedIn.value) loadFiles() else files.value = emptyList()
            }
            // Reassigned on every recomposition, so the callback always points at the current
            // refresh; the handlers below call it through this field.
            refreshCallback = { refresh() }

            // Runs once when the content first enters composition; a logged-out user makes no
            // request.
            LaunchedEffect(Unit) { loadFiles() }

            BaiduBackupScreen(
                isLoggedIn = isLoggedIn.value,
                baiduName = baiduName.value,
                netdiskName = netdiskName.value,
                autoBackupEnabled = prefs.baiduAutoBackup,
                themeType = prefs.mapDisplayType.toLong(),
                backupFiles = files.value,
                isLoadingFiles = isLoadingFiles.value,
                instructions = null,
                onBackClick = { finish() },
                onWebLoginClick = {
                    // 授权页显示授权码，用户复制后在"输入授权码"中提交
                    BrowserLauncher.open(this, OAUTH_URL, "百度网盘授权")
                },
                onTokenLoginSubmit = { code, onMessage ->
                    scope.launch {
                        val result = baiduManager.exchangeCodeForToken(code)
                        if (result.isFailure) {
                            Log.w(TAG, "exchangeCodeForToken failed: ${result.exceptionOrNull()?.message}")
                            onMessage("登录失败: " + (result.exceptionOrNull()?.message ?: ""))
                        }
                        // Refresh runs whether or not the exchange failed, so the screen reflects
                        // whatever is now stored.
                        refreshCallback?.invoke()
                    }
                },
                onLogoutClick = {
                    scope.launch {
                        // The revoke result is ignored; the following refresh decides from the
                        // stored session key.
                        baiduManager.revokeSession(prefs.baiduSessionKey)
                        refreshCallback?.invoke()
                    }
                },
                onAutoBackupToggle = { enabled ->
                    prefs.baiduAutoBackup = enabled
                    if (enabled) {
                        // The preference is saved first, and turning the switch off cancels the
                        // scheduled work.
                        BaiduAutoBackupWorker.scheduleAutoBackup(this)
                    } else {
                        BaiduAutoBackupWorker.cancelAutoBackup(this)
                    }
                },
                onTestConnection = { onMessage ->
                    scope.launch {
                        val result = baiduManager.testConnection()
                        // The success text from testConnection is shown as is; otherwise the
                        // failure message is prefixed.
                        onMessage(result.getOrNull() ?: ("连接失败: " + (result.exceptionOrNull()?.message ?: "")))
                        refreshCallback?.invoke()
                    }
                },
                onBackupNow = { onMessage ->
                    scope.launch {
                        onMessage(performBackup())
                        // The list reloads after every backup attempt, whatever the result text.
                        loadFiles()
                    }
                },
                onLoadFiles = { loadFiles() },
                onDeleteFile = { path ->
                    // The file list passes the remote path of the file to delete.
                    scope.launch {
                        // A failure is only logged; the reload shows whether the file is still
                        // there.
                        val result = baiduManager.deleteBackup(path)
                        if (result.isFailure) {
                            Log.w(TAG, "deleteBackup failed: ${result.exceptionOrNull()?.message}")
                        }
                        loadFiles()
                    }
                },
                lastBackupTime = prefs.baiduLastBackupTime
            )
        }

        // 仅记录自动备份任务状态
        WorkManager.getInstance(this)
            .getWorkInfosForUniqueWorkLiveData("baidu_auto_backup_worker")
            .observe(this) { WorkStatusLogger(0).invoke(it) }
    }

    /** 立即备份：与自动备份相同的按年增量上传，返回给界面显示的结果文字。 */
    private suspend fun performBackup(): String {
        // Every exception inside becomes a result string, so the UI callback only ever receives
        // text.
        return try {
            val prefs = PrefsStore.getSharedInstance()
            // Without a valid token it returns early with the error message, or a not-logged-in
            // text when there is none.
            val tokenResult = baiduManager.getValidAccessToken()
            if (tokenResult.isFailure) {
                return "备份失败: " + (tokenResult.exceptionOrNull()?.message ?: "未登录百度网盘账号")
            }
            // Migration is attempted only while baiduMigrationChecked is false.
            if (!prefs.baiduMigrationChecked) {
                baiduManager.migrateOldBackupsIfNeeded()
            }
            val listResult = baiduManager.listBackups()
            // null (listing failed) lets the backup decide from the last backup time alone.
            val serverSizes: Map<Int, Long>? = listResult.getOrNull()?.associate { file ->
                val year = file.name.replace("footprint_", "").replace(".csv", "").toIntOrNull() ?: -1
                // Names like footprint_<year>.csv map that year to its size. Other names map to
                // -1, and for duplicate keys the last file wins.
                year to file.size
            }
            // Counted inside onYearBackup, because a failed upload does not make the export result
            // fail.
            var failedUploads = 0
            val result = RealmModelManager.getInstance(this).smartIncrementalYearlyBackup(
                lastBackupTime = prefs.baiduLastBackupTime,
                serverFileInfos = serverSizes,
                onYearBackup = { year, success, csvPath ->
                    if (success && csvPath.isNotEmpty()) {
                        // Only successful exports with a path are uploaded, under the same
                        // footprint_<year>.csv name the listing parses.
                        val file = File(csvPath)
                        if (file.exists()) {
                            val upload = baiduManager.uploadBackup(file, "footprint_$year.csv")
                            if (upload.isFailure) {
                                failedUploads++
                                Log.e(TAG, "Year $year upload failed: ${upload.exceptionOrNull()?.message}")
                            }
                            // The local CSV is deleted after the upload attempt, whether it
                            // succeeded or not.
                            file.delete()
                        }
                    }
                }
            )
            // The backup time advances only when export succeeded and no upload failed, so a
            // partial failure keeps the earlier time for the next comparison.
            if (result.success && failedUploads == 0) {
                prefs.baiduLastBackupTime = System.currentTimeMillis()
                // An empty list of exported years means nothing needed uploading.
                if (result.backedUpYears.isEmpty()) "已是最新，无需备份"
                else "备份完成：${result.backedUpYears.joinToString(", ")} 年，共 ${result.exportedRecords} 条记录"
            } else {
                "备份失败: " + (result.error ?: "$failedUploads 个年份上传失败")
            }
        } catch (e: Exception) {
            Log.e(TAG, "performBackup failed", e)
            "备份失败: ${e.message}"
        }
    }
}
