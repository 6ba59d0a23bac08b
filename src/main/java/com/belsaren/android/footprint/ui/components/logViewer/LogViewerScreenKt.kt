/*
 * Renders a screen that shows one day's log from LocalLogManager, lets the user step between days,
 * load the whole file when the first read was cut short, share the file and jump to its top or
 * end. LogViewerScreen owns all state (selected date, read result, loading flag, full-load flag)
 * and passes values and callbacks down to DateSelector, LogContentArea, LogMetaBar and
 * LogLineItem. Each read runs in a coroutine, sets the loading flag first and then writes the
 * result only if the selected date is still the same object. After each applied read, the list
 * scrolls to its last line.
 */
package com.belsaren.android.footprint.ui.components.logViewer

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File
import com.belsaren.android.footprint.Manager.LocalLogManager
import com.belsaren.android.footprint.Manager.LogReadResult
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.ui.components.BottomCloseButton
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch
import theme.AppColors

/**
 * Shows the given date between a back arrow and a forward arrow; it holds no state and reports
 * each one-day step through onDateChange, leaving the caller to store the new date.
 */
@Composable
fun DateSelector(
    date: Date,
    sdfDate: SimpleDateFormat,
    onDateChange: (Date) -> Unit,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF1E2A3A)),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Builds a fresh Calendar from the shown date for each click, so the new Date is a new
            // object, which the caller's identity checks depend on.
            IconButton(onClick = {
                val calendar = Calendar.getInstance().apply {
                    time = date
                    // Calendar.add carries into the year, so stepping back from the first day of a
                    // year gives the last day of the previous year.
                    add(Calendar.DAY_OF_YEAR, -1)
                }
                onDateChange(calendar.time)
            }) {
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = null, tint = Color.White)
            }
            Text(
                text = sdfDate.format(date),
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
            )
            // No stepping past today
            val isToday = isSameDay(date, Date())
            IconButton(
                onClick = {
                    val calendar = Calendar.getInstance().apply {
                        time = date
                        add(Calendar.DAY_OF_YEAR, 1)
                    }
                    onDateChange(calendar.time)
                },
                enabled = !isToday,
            ) {
                Icon(
                    Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = null,
                    tint = if (isToday) Color.Gray else Color.White,
                )
            }
        }
    }
}

@Composable
fun LogContentArea(
    result: LogReadResult?,
    isLoading: Boolean,
    onLoadAll: () -> Unit,
    listState: LazyListState,
    modifier: Modifier,
) {
    // Stacks an optional meta bar above a weighted box that holds either a spinner or the log
    // lines, so the list takes whatever height is left.
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF1A1A1A)),
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            // No meta bar appears until the first read has produced a result.
            if (result != null) {
                LogMetaBar(result = result, onLoadAll = onLoadAll)
            }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
            ) {
                // While loading, the list is not composed at all, so listState keeps its last
                // position until the next list appears.
                if (isLoading) {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center),
                        color = AppColors.accent,
                    )
                } else {
                    LazyColumn(
                        state = listState,
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(8.dp),
                    ) {
                        // A null result shows as an empty list.
                        items(result?.lines ?: emptyList()) { line ->
                            LogLineItem(line)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one log line in monospace, coloured by the first keyword it contains.
 */
@Composable
fun LogLineItem(line: String) {
    // Colour by log level / tag found in the line
    val plainColor = AppColors.textPrimary.copy(alpha = 0.9f)
    // Checks run in order and ignore case, so the first match wins: "GPS WARN fix lost" is amber,
    // not green, and a line with both ERROR and INFO is red. Because these are substring tests,
    // "information" also counts as INFO. The colour is remembered per line text and plain colour.
    val lineColor = remember(line, plainColor) {
        if (line.contains("ERROR", ignoreCase = true) || line.contains("EXCEPTION", ignoreCase = true)) {
            Color(0xFFFF5252)
        } else if (line.contains("WARN", ignoreCase = true)) {
            Color(0xFFFFB74D)
        } else if (line.contains("INFO", ignoreCase = true)) {
            Color(0xFF81D4FA)
        } else if (line.contains("LocationListener", ignoreCase = true) || line.contains("GPS", ignoreCase = true)) {
            Color(0xFFA5D6A7)
        } else {
            plainColor
        }
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 2.dp, vertical = 1.5.dp),
    ) {
        Text(
            text = line,
            color = lineColor,
            fontSize = 10.5.sp,
            fontFamily = FontFamily.Monospace,
            lineHeight = 14.sp,
        )
    }
}

/**
 * Summarises the read as line counts and file size, and offers a load-all link only when the read
 * was truncated.
 */
@Composable
fun LogMetaBar(
    result: LogReadResult,
    onLoadAll: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFF263238), RoundedCornerShape(6.dp))
            .padding(horizontal = 10.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val sizeBytes = result.fileSizeBytes
        // Sizes of zero or below print as "0 B", which also keeps log10 away from zero or negative
        // input.
        val sizeText = if (sizeBytes <= 0L) {
            "0 B"
        } else {
            val units = arrayOf("B", "KB", "MB", "GB")
            val size = sizeBytes.toDouble()
            // The unit index is the base-1024 logarithm rounded down and clamped to 0..3. For 1536
            // bytes, log10(1536)/log10(1024) ≈ 1.06, so the index is 1 and the text is 1536/1024 =
            // "1.50 KB". 500 bytes gives "500.00 B". Anything at 1024^4 or above stays in GB, with
            // a value over 1024. The decimal separator follows the default locale.
            val unitIndex = (Math.log10(size) / Math.log10(1024.0)).toInt().coerceIn(0, 3)
            String.format(Locale.getDefault(), "%.2f %s", size / Math.pow(1024.0, unitIndex.toDouble()), units[unitIndex])
        }
        val truncated = result.isTruncated
        // The truncated text gets the number of lines shown, the total line count and the size;
        // the full text gets only the total and the size.
        val info = if (truncated) {
            stringResource(R.string.log_meta_info_truncated, result.lines.size, result.totalLines, sizeText)
        } else {
            stringResource(R.string.log_meta_info, result.totalLines, sizeText)
        }
        Text(
            text = info,
            modifier = Modifier.weight(1f),
            color = Color(0xFFB0BEC5),
            fontSize = 11.sp,
            fontWeight = FontWeight.Normal,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // Tapping the link only calls onLoadAll; the caller does the re-read and updates the
        // result.
        if (truncated) {
            Text(
                text = stringResource(R.string.log_load_all),
                modifier = Modifier
                    .clickable { onLoadAll() }
                    .padding(start = 8.dp),
                color = AppColors.accent,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/**
 * Top-level log screen; onBackClick is used only by the bottom close button.
 */
@Composable
fun LogViewerScreen(
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val ctx = LocalContext.current
    // The manager instance is looked up once per composition lifetime and reused for reads and for
    // finding the file to share.
    val localLogManager = remember { LocalLogManager.getInstance(ctx) }
    val uiScope = rememberCoroutineScope()
    // selectedDate starts at the current moment, and the read result starts as null until the
    // first read finishes.
    val selectedDate = remember { mutableStateOf(Date()) }
    val logResult = remember { mutableStateOf<LogReadResult?>(null) }
    val isReadingLog = remember { mutableStateOf(false) }
    // Set just before each read and then passed to getLogReadResultByDate: false for the first
    // read and for date changes, true for load-all.
    val loadFullLog = remember { mutableStateOf(false) }
    val sdfDate = remember { SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()) }
    val listState = rememberLazyListState()
    // Recomputed on each recomposition from the current result; it gates the share button and the
    // scroll buttons and gives the last index for scrolling to the end.
    val currentLines = logResult.value?.lines ?: emptyList()

    // Runs once when the screen enters composition and reads the current day with a limited read.
    LaunchedEffect(Unit) {
        uiScope.launch {
            isReadingLog.value = true
            loadFullLog.value = false
            val date = selectedDate.value
            val result = localLogManager.getLogReadResultByDate(date, loadFullLog.value)
            // Reference comparison: if the user picked another date while this read ran, the newer
            // Date object differs, so this result is dropped and the loading flag is left for the
            // newer read to clear.
            if (selectedDate.value !== date) return@launch
            logResult.value = result
            isReadingLog.value = false
            if (result.lines.isNotEmpty()) {
                // Jumps without animation to the last line so the newest entries are in view; an
                // empty result leaves the position as it is.
                listState.scrollToItem(result.lines.lastIndex)
            }
        }
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color(0xFF0F1419)),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Spacer(Modifier.height(22.dp))

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.log_viewer_title),
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                )
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    // Looks up the file for the selected date when tapped, not when composed, so a
                    // date change since the last read is honoured.
                    val onShareClick: () -> Unit = {
                        uiScope.launch {
                            shareLogFile(ctx, localLogManager.getLogFileByDate(selectedDate.value))
                        }
                    }
                    // Sharing is enabled only when the current result has lines; the file itself
                    // is checked again inside shareLogFile.
                    IconButton(onClick = onShareClick, enabled = currentLines.isNotEmpty()) {
                        Icon(
                            Icons.Filled.Share,
                            contentDescription = null,
                            tint = if (currentLines.isNotEmpty()) Color.White else Color.Gray,
                        )
                    }
                }
            }

            Box(Modifier.padding(horizontal = 12.dp)) {
                // Each date change stores the new Date at once, so the selector updates before the
                // read ends, then starts a limited read for that date.
                DateSelector(
                    date = selectedDate.value,
                    sdfDate = sdfDate,
                    onDateChange = { newDate ->
                        selectedDate.value = newDate
                        uiScope.launch {
                            isReadingLog.value = true
                            loadFullLog.value = false
                            val result = localLogManager.getLogReadResultByDate(newDate, loadFullLog.value)
                            // A later date change supersedes this read; its own read sets the result.
                            if (selectedDate.value !== newDate) return@launch
                            logResult.value = result
                            isReadingLog.value = false
                            if (result.lines.isNotEmpty()) {
                                listState.scrollToItem(result.lines.lastIndex)
                            }
                        }
                    },
                )
            }

            Spacer(Modifier.height(8.dp))

            // Takes the remaining height through weight, between the date selector and the bottom
            // spacer that leaves room for the close button.
            LogContentArea(
                result = logResult.value,
                isLoading = isReadingLog.value,
                onLoadAll = {
                    uiScope.launch {
                        isReadingLog.value = true
                        loadFullLog.value = true
                        val date = selectedDate.value
                        val result = localLogManager.getLogReadResultByDate(date, loadFullLog.value)
                        if (selectedDate.value !== date) return@launch
                        logResult.value = result
                        isReadingLog.value = false
                        if (result.lines.isNotEmpty()) {
                            listState.scrollToItem(result.lines.lastIndex)
                        }
                    }
                },
                listState = listState,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
            )

            // Leaves space at the bottom so the last lines are not hidden behind the close button.
            Spacer(Modifier.height(50.dp))
        }

        // The scroll buttons float above the list only when nothing is loading and there are lines
        // to scroll.
        if (!isReadingLog.value && currentLines.isNotEmpty()) {
            Column(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = 16.dp, bottom = 70.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                val onScrollTop: () -> Unit = {
                    uiScope.launch {
                        listState.animateScrollToItem(0)
                    }
                }
                FloatingActionButton(
                    onClick = onScrollTop,
                    shape = CircleShape,
                    modifier = Modifier.size(38.dp),
                    containerColor = Color(0xFF2A3B50),
                    contentColor = Color.White,
                ) {
                    Icon(Icons.Filled.KeyboardArrowUp, contentDescription = null)
                }
                // currentLines is taken from the composition that built this lambda; the buttons
                // are rebuilt whenever the result changes, so the index matches the list shown.
                val onScrollEnd: () -> Unit = {
                    uiScope.launch {
                        listState.animateScrollToItem(currentLines.lastIndex)
                    }
                }
                FloatingActionButton(
                    onClick = onScrollEnd,
                    shape = CircleShape,
                    modifier = Modifier.size(38.dp),
                    containerColor = Color(0xFF2A3B50),
                    contentColor = Color.White,
                ) {
                    Icon(Icons.Filled.KeyboardArrowDown, contentDescription = null)
                }
            }
        }

        // Drawn last in the Box, so it sits on top of the list at the bottom centre.
        BottomCloseButton(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 12.dp),
            text = stringResource(R.string.btn_back),
            onClick = onBackClick,
        )
    }
}

/**
 * Uses the default time zone that Calendar.getInstance applies. Two instants match when the year
 * and day-of-year are equal, for example 00:05 and 23:50 on the same day. The time of day is
 * ignored.
 */
fun isSameDay(date: Date, other: Date): Boolean {
    val calendar = Calendar.getInstance()
    calendar.time = date
    val otherCalendar = Calendar.getInstance()
    otherCalendar.time = other
    return calendar.get(Calendar.YEAR) == otherCalendar.get(Calendar.YEAR) &&
        calendar.get(Calendar.DAY_OF_YEAR) == otherCalendar.get(Calendar.DAY_OF_YEAR)
}

/**
 * Shares one day's log file through the app's file provider with an ACTION_SEND chooser. A missing
 * file does nothing; a failure is only printed.
 */
private fun shareLogFile(context: Context, file: File?) {
    // A null or missing file returns at once without showing a chooser.
    if (file == null || !file.exists()) return
    try {
        // The authority is built from the package name plus ".fileprovider", so it has to match
        // the provider declared for this package, or getUriForFile throws and the catch below
        // handles it.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val sendIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_STREAM, uri)
            // Lets the app the user picks read the content URI without any file permission of its
            // own.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.log_share_title)))
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
