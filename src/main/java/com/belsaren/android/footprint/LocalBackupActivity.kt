/*
 * Screen for local backups. The user picks a folder with the system document-tree picker, sees
 * backup sizes per year, switches daily automatic backup on or off and starts a backup by hand.
 * onCreate chooses a theme from PrefsStore, binds the two manager singletons and then composes
 * LocalBackupScreen. LocalBackupScreen reads PrefsStore once into remembered state holders and
 * passes them to each card, so a change made in one card shows up in the others.
 * performLocalBackup runs the incremental yearly backup from the last recorded backup time,
 * advances that time only on full success, and returns a localized message wrapped in a Result.
 */
package com.belsaren.android.footprint

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.documentfile.provider.DocumentFile
import app.prefs.PrefsStore
import com.belsaren.android.footprint.Manager.LocalBackupManager
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.Manager.smartIncrementalYearlyBackup
import com.belsaren.android.footprint.worker.LocalAutoBackupWorker
import androidx.compose.material3.Switch
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.MutableState
import android.content.Context
import android.text.format.Formatter
import com.belsaren.android.footprint.ui.components.BottomCloseButton

class LocalBackupActivity : BaseActivity() {

    /**
     * Set in onCreate before setContent; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var realmManager: RealmModelManager
    /**
     * Internal visibility lets other code in the module read this manager, and performLocalBackup
     * uses it to index existing files.
     */
    internal lateinit var localBackupManager: LocalBackupManager

    override fun onCreate(savedInstanceState: Bundle?) {
        // 加载主题
        setTheme(
            try {
                // Values 0, 5 and 7 select Theme_FootPrint, and every other value selects the
                // Light variant; for example, 3 gives Theme_FootPrint_Light.
                when (PrefsStore.getSharedInstance().mapDisplayType) {
                    0,
                    5,
                    7 -> R.style.Theme_FootPrint

                    else -> R.style.Theme_FootPrint_Light
                }
            } catch (_: Exception) {
                // Any exception while reading the preference falls back to Theme_FootPrint, so the
                // screen still opens.
                R.style.Theme_FootPrint
            })
        // setTheme has to run before super.onCreate so that the theme applies when the window is
        // set up.
        super.onCreate(savedInstanceState)
        // Both managers are assigned before setContent because composed code can call
        // performLocalBackup, which reads them.
        localBackupManager = LocalBackupManager.getInstance(this)
        realmManager = RealmModelManager.getInstance(this)
        setContent {
            LocalBackupScreen(onBackClick = { finish() })
        }
    }

    // 本地备份页面
    @Composable
    fun LocalBackupScreen(onBackClick: () -> Unit) {
        val context = LocalContext.current
        val scope = rememberCoroutineScope()
        val cfg = PrefsStore.getSharedInstance()
        // These holders take their starting values from PrefsStore once per composition and are
        // not keyed. A preference written elsewhere, for example by the worker, is not picked up
        // until the screen is composed again from scratch.
        val currentUri = remember { mutableStateOf(cfg.localBackupUri) }
        val lastBackupTime = remember { mutableStateOf(cfg.localLastBackupTime) }
        val isAutoBackup = remember { mutableStateOf(cfg.localAutoBackup) }
        // Starts false on every fresh composition. It is shared with LocalBackupCard together with
        // the progress and dialog state below.
        val isBacking = remember { mutableStateOf(false) }

        // 用于进度的独立状态
        val currentProgressMsg = remember { mutableStateOf<String?>(null) }
        val showDialog = remember { mutableStateOf(false) }

        // 目录选择启动器
        val launcher = rememberLauncherForActivityResult(
            contract = ActivityResultContracts.OpenDocumentTree()
        ) { uri ->
            uri?.let {
                // Both read and write access are requested, so the folder can be listed and
                // written to.
                val takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION or
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION

                // Taking a persistable grant keeps access to the folder after the app restarts. A
                // null result means the picker was cancelled, and then nothing changes.
                context.contentResolver.takePersistableUriPermission(uri, takeFlags)
                currentUri.value = uri.toString()
                cfg.localBackupUri = uri.toString()
                // Clears the old progress text, since it described the previous folder. Changing
                // currentUri also recomputes pathText and restarts the year scan.
                currentProgressMsg.value = null
            }
        }

        // 将 URI 转换为更易读的路径
        val pathText = remember(currentUri.value) {
            if (currentUri.value.isNotEmpty()) {
                try {
                    // For a tree URI whose path is "/tree/primary:Documents/Footprint", splitting
                    // on ":" gives ["/tree/primary", "Documents/Footprint"]. The label becomes the
                    // internal-storage string followed by "Documents > Footprint". Only split[1]
                    // is used, so text after a second colon is dropped.
                    val uri = Uri.parse(currentUri.value)
                    val path = uri.path ?: ""
                    if (path.contains(":")) {
                        // 简化内部路径
                        val split = path.split(":")
                        if (split.size > 1) {
                            context.getString(R.string.local_backup_storage_internal) + split[1].replace(
                                "/",
                                " > "
                            )
                        } else path
                    } else {
                        // Paths without a colon fall back to the DocumentFile name, then the raw
                        // path, and then the unknown-location string.
                        val file = DocumentFile.fromTreeUri(context, uri)
                        file?.name ?: (uri.path ?: context.getString(R.string.local_backup_unknown_location))
                    }
                } catch (_: Exception) {
                    // Any failure while parsing or resolving the URI shows the invalid-path string
                    // instead of crashing the composition.
                    context.getString(R.string.local_backup_invalid_path)
                }
            } else {
                context.getString(R.string.local_backup_not_set)
            }
        }

        // UI 布局
        Box(modifier = Modifier.fillMaxSize().background(Color(0xFF0F1419))) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Spacer(modifier = Modifier.height(50.dp))
                Text(
                    text = stringResource(R.string.local_backup_title),
                    color = Color.White,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(bottom = 24.dp)
                )

                // 备份存储区域
                Card(
                    modifier = Modifier
                        .fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFF1E2A3A))
                ) {
                    LocalBackupCardContent(pathText, launcher, currentUri)
                }

                Spacer(modifier = Modifier.height(20.dp))

                // 已备份年份
                val lastSelectedYearsSet = remember {
                    mutableStateOf(
                        emptyMap<Int, Long>()
                    )
                }
                // A change to the folder URI or the last-backup time cancels the running load and
                // starts a new one.
                LaunchedEffect(currentUri.value, lastBackupTime.value) {
                    loadBackupFiles(currentUri, this@LocalBackupActivity, lastSelectedYearsSet)
                }
                // When the card is shown, its own 20dp spacer plus the one below leave a 40dp gap.
                // Otherwise the gap is 20dp.
                if (lastSelectedYearsSet.value.isNotEmpty()) {
                    Card(
                        modifier = Modifier
                            .fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = Color(0xFF1E2A3A))
                    ) {
                        backupYearsCard(lastSelectedYearsSet.value)
                    }
                    Spacer(modifier = Modifier.height(20.dp))
                }

                Spacer(modifier = Modifier.height(20.dp))

                // 备份状态和设置
                Card(
                    modifier = Modifier
                        .fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFF1E2A3A))
                ) {
                    // The same PrefsStore instance and auto-backup state are passed in, so the
                    // switch writes straight to preferences.
                    backupStatusCard(cfg, context, isAutoBackup)
                }

                Spacer(modifier = Modifier.height(20.dp))

                // 操作按钮
                Card(
                    modifier = Modifier
                        .fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFF1E2A3A))
                ) {
                    // All shared state holders go to this card, so changes it makes to
                    // lastBackupTime, currentUri or the progress message update the rest of the
                    // screen.
                    LocalBackupCard(
                        context,
                        scope,
                        this@LocalBackupActivity,
                        cfg,
                        lastBackupTime,
                        isBacking,
                        currentUri,
                        currentProgressMsg,
                        showDialog
                    ).Content()
                }

                Spacer(modifier = Modifier.height(20.dp))

                // 说明
                Card(
                    modifier = Modifier
                        .fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFF1E2A3A))
                ) {
                    backupNotesCard()
                }

                // Extra space at the end, so the last card can scroll clear of the overlaid close
                // button.
                Spacer(modifier = Modifier.height(100.dp))
            }

            // 底部关闭按钮
            BottomCloseButton(
                text = stringResource(R.string.btn_back),
                onClick = onBackClick,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 50.dp)
            )
        }
    }

    // 执行本地备份
    suspend fun performLocalBackup(path: String): Result<String> {
        try {
            val cfg = PrefsStore.getSharedInstance()

            // 获取当前备份文件大小
            val localIndex = localBackupManager.getBackupFileSizes(path)

            // Each changed year's CSV is copied into the chosen folder as footprint_<year>.csv.
            val handler = BackupResultHandler(this, path)
            // The stored last-backup time is the starting point. Each per-year callback goes
            // through the handler, which can record an error in handler.error while the overall
            // result still reports success.
            val result = realmManager.smartIncrementalYearlyBackup(cfg.localLastBackupTime, localIndex,
                    onYearBackup = handler::invoke
            )

            // Both checks must pass. If either fails, localLastBackupTime is not advanced, and the
            // next run starts from the same point.
            if (result.success && handler.error == null) {
                // 备份成功
                val currentMillis = System.currentTimeMillis()
                // The new time is taken after the backup has finished.
                cfg.localLastBackupTime = currentMillis
                // Converts the duration from milliseconds to seconds for the format string.
                val timeFormatted = getString(R.string.local_backup_format_seconds, result.durationMs / 1000)

                // 构建年度变化信息（备份细节）
                val yearsInfo = if (result.backedUpYears.isNotEmpty()) {
                    // For example, backedUpYears [2023, 2024] gives the prefix followed by "2023,
                    // 2024".
                    getString(R.string.local_backup_years_prefix) + result.backedUpYears.joinToString(", ")
                } else {
                    getString(R.string.local_backup_no_new_data)
                }

                // With zero exported records, the all-latest message is returned and yearsInfo is
                // not used.
                val msg = if (result.exportedRecords > 0) {
                    getString(R.string.local_backup_result_msg_format, result.exportedRecords, timeFormatted, yearsInfo)
                } else {
                    getString(R.string.local_backup_all_latest)
                }
                return Result.success(msg)
            } else {
                // Error text is chosen in order: the result's error, then the handler's error,
                // then a generic unknown-error string.
                val errorMsg = result.error ?: handler.error ?: getString(R.string.webdav_error_unknown)
                return Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            return Result.failure(e)
        }
    }

    // 已备份年份：年份与文件大小
    @Composable
    fun backupYearsCard(yearSizes: Map<Int, Long>) {
        val context = LocalContext.current
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                text = stringResource(R.string.local_backup_years_title),
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium,
                modifier = Modifier.padding(bottom = 8.dp)
            )
            // Newest year first; files whose name carries no year (-1) are left out.
            yearSizes.filterKeys { it > 0 }.toSortedMap(compareByDescending { it }).forEach { (year, size) ->
                Text(
                    text = stringResource(R.string.local_backup_year_item, year, Formatter.formatShortFileSize(context, size)),
                    color = Color.Gray,
                    fontSize = 14.sp,
                    modifier = Modifier.padding(vertical = 2.dp)
                )
            }
        }
    }

    // 每日自动备份开关：打开时调度 LocalAutoBackupWorker，关闭时取消
    @Composable
    fun backupStatusCard(cfg: PrefsStore, context: Context, isAutoBackup: MutableState<Boolean>) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = stringResource(R.string.local_backup_auto_label),
                    color = Color.White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Medium
                )
                Text(
                    text = stringResource(R.string.local_backup_auto_desc),
                    color = Color.Gray,
                    fontSize = 12.sp
                )
            }
            // The state and the preference are updated before the worker is scheduled or
            // cancelled, so the switch shows the new value right away. Each switch-on calls
            // schedule again.
            Switch(
                checked = isAutoBackup.value,
                onCheckedChange = { enabled ->
                    isAutoBackup.value = enabled
                    cfg.localAutoBackup = enabled
                    if (enabled) LocalAutoBackupWorker.schedule(context) else LocalAutoBackupWorker.cancel(context)
                }
            )
        }
    }

    // 使用说明
    @Composable
    fun backupNotesCard() {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                text = stringResource(R.string.local_backup_instruction_title),
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium,
                modifier = Modifier.padding(bottom = 8.dp)
            )
            // The three instruction strings are shown in this fixed order, each as its own text
            // line.
            listOf(
                R.string.local_backup_instruction_1,
                R.string.local_backup_instruction_2,
                R.string.local_backup_instruction_3
            ).forEach { id ->
                Text(text = stringResource(id), color = Color.Gray, fontSize = 14.sp, lineHeight = 20.sp)
            }
        }
    }

}
