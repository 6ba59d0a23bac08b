/*
 * Shows one day's log lines from LocalLogManager inside a full-height drawer, with day-by-day
 * navigation capped at today, jump-to-top and jump-to-bottom buttons, a "load all" reload and
 * sharing of that day's log file. Changing selectedDate triggers the LaunchedEffect, which calls
 * loadLog in partial mode. The loaded LogReadResult then drives the share button's enabled state,
 * the bottom-scroll index and what LogContentArea renders. The meta bar's load-all callback
 * reloads the same date with fetchAll set to true, and all loads and scrolls run on one
 * composition-scoped coroutine scope.
 */
package com.belsaren.android.footprint.ui.components.logViewer

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import com.belsaren.android.footprint.Manager.LocalLogManager
import com.belsaren.android.footprint.Manager.LogReadResult
import com.belsaren.android.footprint.R
import theme.AppTheme
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LogViewerScreen(
    logManager: LocalLogManager,
    onCloseResult: () -> Boolean
) {
    // Context is needed both to build the FileProvider URI and to start the share chooser.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    // The formatter is remembered so it is built once rather than on every recomposition; it
    // renders only the day part (year-month-day) in the device locale.
    val dateFormatter = remember { SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()) }

    // Starts at the current moment, so the first load is today's log. DateSelector also compares
    // against the current time to stop forward navigation.
    var selectedDate by remember { mutableStateOf(Date()) }
    var isLoading by remember { mutableStateOf(false) }
    var logResult by remember { mutableStateOf<LogReadResult?>(null) }
    var isLoadAllMode by remember { mutableStateOf(false) }

    // Recomputed on each recomposition. An empty list when nothing is loaded keeps the share
    // button disabled and makes the bottom-scroll target index 0.
    val lines = logResult?.lines ?: emptyList()

    // 加载日志
    fun loadLog(date: Date, fetchAll: Boolean) {
        // Runs in the composition scope, so the coroutine is cancelled when the screen leaves
        // composition. isLoading is raised before the suspending read so the spinner replaces the
        // previous result while it loads.
        scope.launch {
            isLoading = true
            isLoadAllMode = fetchAll
            logResult = logManager.readLogsByDate(date, fetchAll)
            isLoading = false
            // 滚动到顶部
            listState.scrollToItem(0)
        }
    }

    // 分享日志
    fun shareLog(date: Date) {
        scope.launch {
            // Sharing does nothing when no file exists for the date or the file has been removed.
            val file = logManager.getLogFileByDate(date)
            if (file != null && file.exists()) {
                try {
                    // The authority is the package name plus ".fileprovider" and must match a
                    // FileProvider declared in the manifest. Otherwise getUriForFile throws, and
                    // the catch below takes it.
                    val uri = FileProvider.getUriForFile(
                        context,
                        "${context.packageName}.fileprovider",
                        file
                    )

                    // The file travels as a content URI in EXTRA_STREAM. The read-grant flag lets
                    // the receiving app open it without storage permission.
                    val modelIntent = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_STREAM, uri)
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }

                    // Wrapping in a chooser makes the user pick the target app each time instead
                    // of using a default.
                    context.startActivity(
                        Intent.createChooser(
                            modelIntent,
                            context.getString(R.string.log_share_title)
                        )
                    )
                } catch (e: Exception) {
                    // Failures are only printed to the stack trace, and the user sees nothing.
                    e.printStackTrace()
                }
            }
        }
    }

    // Keyed on selectedDate, so it runs on first composition and again after every date change,
    // always in partial (not fetch-all) mode.
    LaunchedEffect(selectedDate) {
        loadLog(selectedDate, false)
    }

    // 关闭处理
    val handleClose: () -> Boolean = {
            onCloseResult()
    }

    // A full-type drawer with a fixed 600dp content height; closing is delegated to the caller's
    // onCloseResult.
    BaseDrawer(
        drawerType = DrawerType.FULL,
        drawerConfig = DrawerConfig(
            title = stringResource(R.string.log_title),
            actons = {
                // 分享按钮
                IconButton(
                    onClick = { shareLog(selectedDate) },
                    enabled = lines.isNotEmpty()
                ) {
                    // The grey tint mirrors the disabled state when no lines are loaded.
                    Icon(
                        imageVector = Icons.Default.Share,
                        contentDescription = stringResource(R.string.log_share_content),
                        tint = if (lines.isNotEmpty()) AppTheme.ThemeColors.primary else Color.Gray
                    )
                }
            },
            contentPadding = PaddingValues(8.dp),
        ),
        contentHeight = 600.dp,
        onClose = { handleClose() }
    ) {
        // Writing selectedDate here is what restarts the LaunchedEffect and reloads the log.
        DateSelector(
            selectedDate = selectedDate,
            onDateChanged = { selectedDate = it },
            dateFormatter = dateFormatter
        )
        SpacerHeight()

        // 滚动到顶部 / 底部
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End
        ) {
            // animateScrollToItem suspends, so each click launches it on the screen's scope.
            IconButton(onClick = { scope.launch { scrollToTop(listState) } }) {
                Icon(
                    imageVector = Icons.Default.KeyboardArrowUp,
                    contentDescription = null
                )
            }
            // The current lines are passed so the last index is computed from what is displayed
            // now.
            IconButton(onClick = { scope.launch { scrollToLastLine(lines, listState) } }) {
                Icon(
                    imageVector = Icons.Default.KeyboardArrowDown,
                    contentDescription = null
                )
            }
        }

        // Load-all reuses the currently selected date, so the date does not change and the
        // LaunchedEffect does not fire again.
        LogContentArea(
            logResult = logResult,
            onLoadAllClick = {
                loadLog(selectedDate, true)
            },
            isLoading = isLoading,
            listState = listState
        )
    }
}

/**
 * Moves the selected day back without limit but forward only up to today. Both directions use
 * Calendar.add on DATE, which keeps the time of day of the original selectedDate.
 */
@Composable
private fun DateSelector(
    selectedDate: Date,
    onDateChanged: (Date) -> Unit,
    dateFormatter: SimpleDateFormat
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 0.dp), // 减少垂直padding
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 前一天按钮
        IconButton(
            onClick = {
                val calendar = Calendar.getInstance()
                calendar.time = selectedDate
                calendar.add(Calendar.DATE, -1)
                onDateChanged(calendar.time)
            },
            modifier = Modifier.height(40.dp) // 固定按钮高度
        ) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = stringResource(R.string.log_prev_day),
                tint = AppTheme.ThemeColors.primary
            )
        }

        // 日期显示
        Text(
            text = dateFormatter.format(selectedDate),
            color = Color.White,
            fontSize = 12.sp, // 减小字体
            fontWeight = FontWeight.Medium
        )

        // 后一天按钮
        IconButton(
            onClick = {
                val calendar = Calendar.getInstance()
                calendar.time = selectedDate
                calendar.add(Calendar.DATE, 1)
                if (calendar.time.before(Date()) || isSameDay(calendar.time, Date())) {
                    // The guard accepts the new day only if it is not after today. For example,
                    // from yesterday, adding one day gives today, and isSameDay passes. It also
                    // stops the step if the button is tapped while still enabled.
                    onDateChanged(calendar.time)
                }
            },
            modifier = Modifier.height(40.dp), // 固定按钮高度
            enabled = !isSameDay(selectedDate, Date())
        ) {
            // The grey tint matches the disabled state when the selected day is today.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                contentDescription = stringResource(R.string.log_next_day),
                tint = if (isSameDay(selectedDate, Date())) Color.Gray else AppTheme.ThemeColors.primary
            )
        }
    }
}

/**
 * 日志内容区域
 */
@Composable
private fun LogContentArea(
    logResult: LogReadResult?,
    onLoadAllClick: () -> Unit,
    isLoading: Boolean,
    listState: LazyListState
) {
    // The meta bar appears only when lines exist. The Box below takes the remaining height through
    // weight(1f), so the list scrolls inside it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(8.dp),
        // 添加padding
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 日志信息栏
        if (logResult != null && logResult.lines.isNotEmpty()) {
            LogMetaBar(
                logResult = logResult,
                onLoadAllClick = onLoadAllClick
            )
            SpacerHeight(height = 6.dp)
        }

        // 日志内容列表
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            // Loading is checked first, so a stale result is hidden during a reload. Then an empty
            // or null result shows the no-record text, and otherwise the list is shown.
            if (isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                    color = AppTheme.ThemeColors.primary
                )
            } else if (logResult == null || logResult.lines.isEmpty()) {
                Text(
                    text = stringResource(R.string.log_no_record),
                    color = Color.White.copy(alpha = 0.6f),
                    fontSize = 14.sp,
                    modifier = Modifier.align(Alignment.Center)
                )
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState
                ) {
                    // Keys join the index with the line text. The index keeps keys unique even
                    // when identical log lines repeat, and LazyColumn requires unique keys.
                    items(
                        count = logResult.lines.size,
                        key = { index -> "$index-${logResult.lines[index]}" }
                    ) { index ->
                        LogLineItem(text = logResult.lines[index])
                    }
                }
            }
        }

    }
}

// region private工具
/**
 * 滚动到顶部
 */
private suspend fun scrollToTop(listState: LazyListState) {
    // Animates to index 0, unlike the instant scrollToItem used after a load.
    listState.animateScrollToItem(0)
}

/**
 * 滚动到底部
 */
private suspend fun scrollToLastLine(lines: List<String>, listState: LazyListState) {
    // coerceAtLeast(0) turns the index -1 of an empty list into 0. With 250 lines the target is
    // index 249.
    listState.animateScrollToItem((lines.size - 1).coerceAtLeast(0))
}

// 辅助函数：检查是否同一天
private fun isSameDay(date1: Date, date2: Date): Boolean {
    // Both calendars use the default time zone. Comparing YEAR plus DAY_OF_YEAR tells apart the
    // last day of one year and the first day of the next, which share neither value.
    val cal1 = Calendar.getInstance().apply { time = date1 }
    val cal2 = Calendar.getInstance().apply { time = date2 }
    return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
            cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)
}
// endregion
