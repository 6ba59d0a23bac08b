/*
 * Shows a recovery screen after a crash and lets the user copy or show the crash text, and back up
 * all track points to a CSV file they pick. onCreate picks a theme, reads the crash text from the
 * launching intent and composes CrashScreen together with a progress dialog. The export card opens
 * a document picker; a chosen URI sets the dialog state and starts handleExportFile on an IO
 * coroutine. That coroutine merges stored Realm points with the recorder's current locations in
 * time order and writes one line per point. It reports progress back through the three mutable
 * states, always switching to the main thread to do so.
 */
package com.belsaren.android.footprint.crash

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.location.LocationDataRecorder
import com.belsaren.android.footprint.model.StepDataRealmModel
import com.belsaren.android.footprint.ui.components.ImportProgressDialog
import app.prefs.PrefsStore
import io.realm.kotlin.ext.query
import io.realm.kotlin.query.Sort
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CrashActivity : ComponentActivity() {

    /**
     * Holds the text that is shown, copied and passed to the share action. onCreate replaces it
     * with the intent extra, and the default stays only when that extra is absent.
     */
    private var crashInfo: String = "未知错误"

    /**
     * The progress dialog in setContent reads these three states, so each write recomposes it.
     * They are only written on the main thread, either from the picker callback or inside
     * withContext(Dispatchers.Main).
     */
    private val isExporting = mutableStateOf(false)
    private val statusText = mutableStateOf("")
    private val exportProgress = mutableStateOf<Float?>(null)

    // 文件选择器
    val createDocumentLauncher =
        registerForActivityResult(
            ActivityResultContracts.CreateDocument("application/csv")
        ) { uri: Uri? ->
            uri?.let {
                // A null URI means the picker closed without a file, so no export starts. The
                // launcher is created in a field initializer, which registers it before the
                // activity starts, as registerForActivityResult requires.
                isExporting.value = true
                // Resets any 1.0 left by an earlier export, so the dialog begins with no progress
                // value until the first 1000 rows are written.
                exportProgress.value = null
                handleExportFile(it)
            }
        }

    @Composable
    fun CrashScreen(crashInfo: String) {
        // The flag is held with remember, so it resets when the activity is recreated. It drives
        // the detail box and is also handed to the runner below.
        val showError = remember { mutableStateOf(false) }
        val context = LocalContext.current

        // 深色纯色背景
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFF0F1419)),
            contentAlignment = Alignment.TopStart,
        ) {
            // Crash text can be long, so the whole column scrolls, and a 120dp spacer at the end
            // keeps the last item clear of the bottom edge.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Spacer(Modifier.height(80.dp))
                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    Icon(
                        imageVector = Icons.Default.Warning,
                        contentDescription = "Error",
                        modifier = Modifier.size(64.dp),
                        tint = Color(0xFFE53935) // 红色图标提醒用户
                    )
                }
                Spacer(Modifier.height(16.dp))

                Text(
                    text = "Crash防护：\n检测到『足迹』有出现异常闪退，此界面是为帮助恢复闪退与备份数据。\n\n如果出现无限闪退等问题，千万不要删除APP，删除数据就都没了，你可以通过下面的方式联系我修复。",
                    fontSize = 15.sp,
                    color = Color.White,
                    textAlign = TextAlign.Start,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                    fontWeight = FontWeight.Normal,
                    lineHeight = 22.sp
                )

                Spacer(Modifier.height(40.dp))

                // === 核心操作区 ===
                FunctionCard(
                    "导出崩溃日志",
                    "将详细的异常信息发送给开发者以便修复",
                    Color(0xFF1E3A5F)
                ) {
                    // 复制崩溃信息到剪切板
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // Copies the full crash text, not a shortened form, under the label
                    // crash_info.
                    clipboard.setPrimaryClip(ClipData.newPlainText("crash_info", crashInfo))
                    Toast.makeText(context, "已复制到剪切板，请复制到邮件中发给开发者。", Toast.LENGTH_LONG)
                        .show()
                }

                Spacer(Modifier.height(16.dp))

                // The suggested file name carries the current time in milliseconds, so each export
                // proposes a different name.
                FunctionCard(
                    "导出全部轨迹数据",
                    "以 CSV 格式备份当前所有轨迹点",
                    Color(0xFF5A2A2A)
                ) {
                    // 打开文件保存选择器
                    createDocumentLauncher.launch("MyTrail-Backup-${System.currentTimeMillis()}.csv")
                }

                Spacer(Modifier.height(24.dp))
                HorizontalDivider(color = Color.White.copy(alpha = 0.1f))
                Spacer(Modifier.height(16.dp))

                // === 辅助信息区 ===
                SimpleFunctionItem("联系开发者 (复制 QQ 号)") {
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(ClipData.newPlainText("qq", "123456789"))
                    Toast.makeText(context, "QQ号已复制: 123456789", Toast.LENGTH_SHORT).show()
                }

                SimpleFunctionItem("分享崩溃日志") {
                    // Index 0 gets the crash text, while the call below gets index 1 and the
                    // showError state object itself rather than its current value.
                    CrashActionRunner(0, context, crashInfo).invoke()
                }

                SimpleFunctionItem("ICP备案信息查询") {
                    CrashActionRunner(1, context, showError).invoke()
                }

                // The label is recomputed on every recomposition, so it always matches the state
                // of the detail box below.
                val answerString = if (showError.value) "隐藏错误详情" else "显示错误详情"
                SimpleFunctionItem(answerString) {
                    showError.value = !showError.value
                }

                // Monospace at 10sp keeps the columns of the crash text lined up.
                if (showError.value) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(Color(0xFF1E2A3A), RoundedCornerShape(8.dp))
                            .padding(12.dp)
                    ) {
                        Text(
                            text = crashInfo,
                            fontSize = 10.sp,
                            color = Color.White.copy(alpha = 0.8f),
                            fontFamily = androidx.compose.ui.text.font.FontFamily.Monospace
                        )
                    }
                }
                Spacer(Modifier.height(120.dp))
            }
        }
    }

    // 带背景色的大卡片按钮
    @Composable
    fun FunctionCard(
        title: String,
        subtitle: String?,
        color: Color,
        onClick: () -> Unit
    ) {
        // The whole card is clickable. Its minimum height is 70dp when there is a subtitle and
        // 50dp when there is not.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .defaultMinSize(minHeight = if (subtitle != null) 70.dp else 50.dp)
                .clickable(onClick = onClick),
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(containerColor = color)
        ) {
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterStart) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(text = title, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                    if (subtitle != null) {
                        Spacer(Modifier.height(3.dp))
                        Text(text = subtitle, color = Color.White.copy(alpha = 0.6f), fontSize = 11.sp)
                    }
                }
            }
        }
    }

    // 扁平简单菜单项
    @Composable
    fun SimpleFunctionItem(
        text: String,
        onClick: () -> Unit
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // weight(1f) stretches the text across the row, so the whole row width is inside the
            // click area.
            Text(text = text, modifier = Modifier.weight(1f), color = Color.White, fontSize = 15.sp)
        }
    }
    /**
     * Only called on the main thread, from the export coroutine's withContext(Dispatchers.Main)
     * blocks.
     */
    fun setStatusText(s: String) { statusText.value = s }

    override fun onCreate(savedInstanceState: Bundle?) {
        // 按地图显示类型选择主题
        val theme = try {
            // Display types 0, 5 and 7 select the dark theme and any other value selects the light
            // one. If reading the preference throws, the catch falls back to the dark theme, so
            // the screen still opens.
            val displayType = PrefsStore.sharedInstance.mapDisplayType
            when (displayType) {
                0, 5, 7 -> R.style.Theme_FootPrint
                else -> R.style.Theme_FootPrint_Light
            }
        } catch (e: Exception) {
            R.style.Theme_FootPrint
        }
        // Set before super.onCreate so the theme applies before the activity builds its window and
        // content.
        setTheme(theme)

        super.onCreate(savedInstanceState)

        // 获取传入的崩溃信息
        crashInfo = intent.getStringExtra("extra_crash_info") ?: "未知错误"

        setContent {
            // The dialog sits next to the Surface inside the same theme and is driven only by
            // isExporting, statusText and exportProgress.
            MaterialTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background,
                ) {
                    CrashScreen(crashInfo)
                }
                // 进度弹窗
                ImportProgressDialog(
                    visible = isExporting.value,
                    title = "导出数据中",
                    message = statusText.value,
                    progress = exportProgress.value
                )
            }
        }
    }


    // Extension
    private fun <T> Iterator<T>.nextOrNull(): T? = if (this.hasNext()) this.next() else null

    // 纯 CSV 导出
    private fun handleExportFile(uri: Uri) {
        // lifecycleScope cancels this coroutine when the activity is destroyed. Dispatchers.IO
        // keeps the file and database work off the main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // The elvis branch runs only when openOutputStream returns null. The use block
                // ends with a withContext that yields Unit, not null. use closes the stream on
                // both success and exception.
                contentResolver.openOutputStream(uri)?.use { outputStream ->

                    // 写入 CSV 表头
                    outputStream.write("dataTime,locType,longitude,latitude,heading,accuracy,speed,distance,isBackForeground,stepType,altitude\n".toByteArray())

                    // The header is already written at this point, so a failure after it leaves a
                    // file that holds only the header and any rows written so far.
                    withContext(Dispatchers.Main) { setStatusText(getString(R.string.export_reading_data)) }

                    // A failure reading the database fails the export, so a file without the
                    // stored points is never reported as exported.
                    val dbList = try {
                        // The :crash process skips Realm at startup, so getInstance opens it here.
                        val realm = RealmModelManager.getInstance(applicationContext).realm
                        // TRUEPREDICATE matches every row. Ascending dataTime order is needed by
                        // the merge loop below.
                        realm.query<StepDataRealmModel>("TRUEPREDICATE").sort("dataTime", Sort.ASCENDING).find()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        throw e
                    }

                    withContext(Dispatchers.Main) { setStatusText(getString(R.string.export_reading_today)) }

                    // The recorder's current locations become new StepDataRealmModel objects that
                    // are only used for formatting here. sortedBy puts them in the same ascending
                    // order as the database list.
                    val locList = LocationDataRecorder.getInstance(this@CrashActivity)
                        .getLocationsNow()
                        .map {
                            StepDataRealmModel().apply {
                                // time is divided by 1000 before it is compared with stored
                                // dataTime values during the merge.
                                dataTime = it.time / 1000
                                latitude = it.latitude
                                longitude = it.longitude
                                heading = it.bearing.toDouble()
                                hAccuracy = it.accuracy.toDouble()
                                speed = it.speed.toDouble()
                                // Live points carry no distance, so their distance column is
                                // always 0.
                                distance = 0.0
                                altitude = it.altitude
                            }
                        }
                        .sortedBy { it.dataTime }

                    // totalSize also counts database rows that the merge drops for sharing a
                    // timestamp. That is why the final progress is set to 1.0 explicitly.
                    val totalSize = dbList.size + locList.size
                    var count = 0

                    val dbIter = dbList.iterator()
                    val locIter = locList.iterator()

                    var dbItem = dbIter.nextOrNull()
                    var locItem = locIter.nextOrNull()

                    // A two-way merge of two ascending lists that takes the earlier head each
                    // time. For example, database times 10,20 and live times 15,20 give 10
                    // (database), 15 (live) and 20 (live).
                    while (dbItem != null || locItem != null) {
                        val item = when {
                            dbItem != null && locItem != null -> {
                                if (dbItem!!.dataTime < locItem!!.dataTime) {
                                    val current = dbItem!!; dbItem = dbIter.nextOrNull(); current
                                } else if (dbItem!!.dataTime > locItem!!.dataTime) {
                                    val current = locItem!!; locItem = locIter.nextOrNull(); current
                                } else {
                                    // When timestamps are equal, the live point is written and the
                                    // database point is skipped, so each timestamp appears once
                                    // when both lists share it.
                                    val current = locItem!!; locItem = locIter.nextOrNull(); dbItem = dbIter.nextOrNull(); current
                                }
                            }
                            dbItem != null -> { val current = dbItem!!; dbItem = dbIter.nextOrNull(); current }
                            else -> { val current = locItem!!; locItem = locIter.nextOrNull(); current }
                        }

                        // Locale.US keeps a dot as the decimal separator, so a locale with decimal
                        // commas cannot split values into extra columns. locType, isBackForeground
                        // and stepType are always written as 0.
                        val lineStr = String.format(
                            Locale.US, "%d,%d,%.6f,%.6f,%.6f,%.6f,%.6f,%.6f,%d,%d,%.6f\n",
                            item.dataTime, 0, item.longitude, item.latitude, item.heading,
                            item.hAccuracy, item.speed, item.distance, 0, 0, item.altitude
                        )

                        outputStream.write(lineStr.toByteArray())
                        count++
                        if (count % 1000 == 0) {
                            // Progress is pushed every 1000 rows. For example, 1000 written of
                            // 4000 total gives 0.25. The totalSize check guards against dividing
                            // by zero.
                            val prog = if (totalSize > 0) count.toFloat() / totalSize else 0f
                            withContext(Dispatchers.Main) {
                                exportProgress.value = prog
                                setStatusText("${getString(R.string.export_progress_prefix)}$count")
                            }
                        }
                    }

                    withContext(Dispatchers.Main) {
                        setStatusText(getString(R.string.export_complete))
                        exportProgress.value = 1.0f
                        // The delay runs on the main dispatcher without blocking it. It keeps the
                        // finished state on screen for a second before the dialog is hidden.
                        delay(1000)
                        isExporting.value = false

                        // count is the number of data rows written, not counting the header.
                        Toast.makeText(this@CrashActivity, getString(R.string.export_success_msg, count), Toast.LENGTH_LONG).show()
                    }

                } ?: withContext(Dispatchers.Main) {
                    isExporting.value = false
                    Toast.makeText(this@CrashActivity, getString(R.string.export_error_open_file), Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                // This catch also receives the database exception rethrown above. It hides the
                // dialog and shows the exception message, or just the prefix when the message is
                // null.
                withContext(Dispatchers.Main) {
                    isExporting.value = false
                    Toast.makeText(this@CrashActivity, getString(R.string.export_failed_prefix) + (e.message ?: ""), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    companion object
}
