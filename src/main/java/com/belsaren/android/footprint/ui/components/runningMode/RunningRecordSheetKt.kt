/*
 * Shows a full-screen overlay with a bottom sheet that lists recorded running sessions and totals
 * their time, distance and count. RunningRecordSheet keeps the session list and three totals in
 * remembered Compose state; a LaunchedEffect reloads the list from RealmModelManager each time the
 * sheet becomes visible, and updateSummary recomputes the totals from that same list. Each row is
 * drawn by RunningRecordSheetItemContent, which also receives the shared state holders and scope;
 * tapping a session calls onClose, waits 400 ms, then calls onSessionClick. RunningRecordListItem
 * formats one session's date, duration, distance and speed, and SummaryStatCard draws one titled
 * value with its unit.
 */
package com.belsaren.android.footprint.ui.components.runningMode

import com.belsaren.android.footprint.Manager.getAllRunningSessions
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.model.RunningDataRealmModel

import theme.appColors

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
internal fun RunningRecordListItem(
    session: RunningDataRealmModel,
    colorScheme: Color,
    onClick: () -> Unit
) {
    // Remembered so the formatter is built once per item instead of on every recomposition.
    val sdf = remember { SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()) }
    // startTime is multiplied by 1000, so it is read as epoch seconds while Date expects
    // milliseconds.
    val date = Date(session.startTime * 1000)
    // A session whose endTime is not after startTime counts as zero seconds, so it shows 0分 and a
    // speed of 0.0.
    val durationSeconds = if (session.endTime > session.startTime) session.endTime - session.startTime else 0L
    // Metres to kilometres, e.g. 5230 becomes 5.23.
    val distanceKm = session.distance / 1000.0

    // Metres per second times 3.6 gives km/h, e.g. 5000 m in 1500 s is 3.33 m/s, about 12.0 km/h.
    // A zero duration gives 0.0 instead of dividing by zero.
    val speedKm = if (durationSeconds > 0) ((session.distance / durationSeconds) * 3.6) else 0.0

    // From one hour up, hours and minutes are shown and leftover seconds are dropped, e.g. 3725 s
    // gives 1时2分.
    val durationText = if (durationSeconds >= 3600L) {
        val hours = durationSeconds / 3600L
        val mins = (durationSeconds / 60L) % 60L
        String.format("%d时%d分", hours, mins)
    } else {
        // Under an hour only whole minutes are shown, e.g. 1500 s gives 25分 and 59 s gives 0分.
        String.format("%d分", (durationSeconds / 60L) % 60L)
    }

    // The whole card is the click target, tinted with the given color at 8% alpha.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() },
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = colorScheme.copy(alpha = 0.08f))
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // The values computed above are passed to RunningRecordListItemContent, and its
            // Content() runs inside this Column's scope.
            RunningRecordListItemContent(sdf, date, colorScheme, distanceKm, durationText, speedKm).run { Content() }

            // speedKm is appended as a raw Double, so it prints with all its digits, e.g.
            // 11.111111111111112km/h.
            Text(
                text = stringResource(id = R.string.mapStride) + " ${speedKm}km/h",
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                color = colorScheme.copy(alpha = 0.8f),
                lineHeight = 14.sp,
                modifier = Modifier.padding(start = 2.dp)
            )
        }
    }
}

/**
 * visible decides whether anything is drawn. onDismiss is called for taps on the dimmed area, and
 * onClose is optional and runs before onSessionClick.
 */
@Composable
fun RunningRecordSheet(
    visible: Boolean,
    onDismiss: () -> Unit,
    onSessionClick: (RunningDataRealmModel) -> Unit,
    onClose: (() -> Unit)?,
) {
    val colors   = appColors()
    // 数据从 Realm 读取
    val scope = rememberCoroutineScope()
    // These holders stay remembered while visible toggles, so the last loaded list and totals
    // remain until the next reload. They are also handed to each row's content.
    val sessions = remember { mutableStateOf<List<RunningDataRealmModel>>(emptyList()) }
    val totalDurationSeconds = remember { mutableLongStateOf(0L) }
    val totalDistanceMeters = remember { mutableDoubleStateOf(0.0) }
    val totalTimes = remember { mutableIntStateOf(0) }

    // 统计
    fun updateSummary(list: List<RunningDataRealmModel>) {
        // One pass over the list: a session with a non-positive span adds no time but still adds
        // its distance and counts. E.g. (0–600 s, 1000 m) and (700–700 s, 200 m) give 600 s, 1200
        // m and 2 sessions.
        var totalSec = 0L
        var totalD = 0.0
        list.forEach { s ->
            if (s.endTime > s.startTime) {
                val durationSeconds = s.endTime - s.startTime
                totalSec += durationSeconds
            }
            totalD += s.distance
        }
        totalDurationSeconds.longValue = totalSec
        totalDistanceMeters.doubleValue = totalD
        totalTimes.intValue = list.size
    }

    // Keyed on visible, so it reloads every time the sheet opens. Hiding the sheet does not clear
    // the list or the totals.
    LaunchedEffect(visible) {
        if (visible) {
            val list = RealmModelManager.getInstance().getAllRunningSessions()
            sessions.value = list
            updateSummary(list)
        }
    }
    
    if (visible) {
        // A scrim of 40% black fills the screen. indication = null removes the ripple, and any tap
        // that reaches it dismisses the sheet.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.4f))
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) { onDismiss() },
            contentAlignment = Alignment.TopStart
        ) {
            // The sheet sits at the bottom at 85% height. Without its own no-op clickable, taps
            // inside the sheet would reach the scrim and dismiss it.
            Column(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .fillMaxHeight(0.85f) // 留出上方可点击关闭的占位
                    .background(
                        colors.background,
                        RoundedCornerShape(topStart = 22.dp, topEnd = 22.dp)
                    )
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) { /* 内部消耗点击 */ },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(R.string.running_record),
                    modifier = Modifier.padding(start = 24.dp, top = 2.dp, end = 24.dp, bottom = 12.dp),
                    color = colors.textColor,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Seconds are shown as hours and metres as kilometres, both to two decimals,
                    // e.g. 5400 s gives 1.50 and 12345 m gives 12.35.
                    SummaryStatCard(stringResource(R.string.running_total_duration), String.format("%.2f",totalDurationSeconds.longValue / 3600.0), stringResource(R.string.running_unit_hour), colors.textColor, Modifier.weight(1f))
                    SummaryStatCard(stringResource(R.string.running_total_distance), String.format("%.2f",totalDistanceMeters.doubleValue / 1000.0), stringResource(R.string.running_unit_km), colors.textColor, Modifier.weight(1f))
                    SummaryStatCard(stringResource(R.string.running_total_sessions), totalTimes.intValue.toString(), stringResource(R.string.running_unit_times), colors.textColor, Modifier.weight(1f))
                }
                Spacer(Modifier.height(22.dp))
                // The empty message also appears briefly on first open, because the list starts
                // empty until the effect finishes loading.
                if (sessions.value.isEmpty()) {
                    Text(
                        text = stringResource(R.string.running_no_records),
                        modifier = Modifier.padding(horizontal = 24.dp, vertical = 32.dp),
                        color = colors.textColor.copy(alpha = 0.6f),
                        fontSize = 14.sp
                    )
                } else {
                    LazyColumn(
                        modifier = Modifier.fillMaxWidth(),
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp)
                    ) {
                        // Keying by dataTime keeps each row's identity stable when the list is reloaded
                        // or reordered. A row swiped from end to start deletes its session.
                        items(
                            count = sessions.value.size,
                            key = RunningRecordSheetKeyAt({ it.dataTime }, sessions.value),
                            contentType = RunningRecordSheetContentTypeAt(RunningRecordSheetNullKey, sessions.value)
                        ) { index ->
                            RunningRecordSheetItemContent(
                                index, sessions.value, scope, {}, sessions,
                                totalDurationSeconds, totalDistanceMeters, totalTimes, colors
                            ) { session ->
                                scope.launch {
                                    // The scope comes from rememberCoroutineScope, so this
                                    // sequence is cancelled if the sheet leaves composition. When
                                    // onClose is null the 400 ms delay still happens before
                                    // onSessionClick.
                                    onClose?.invoke()
                                    delay(400)
                                    onSessionClick(session)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws the title above a row holding the value and its unit, all in one color on a 10% alpha
 * card. The caller's weighted modifier makes the three cards share the row width equally.
 */
@Composable
private fun SummaryStatCard(
    title: String,
    value: String,
    unit: String,
    colorScheme: Color,
    modifier: Modifier
) {
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = colorScheme.copy(alpha = 0.10f))
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(
                text = title,
                color = colorScheme,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                Text(
                    text = value,
                    color = colorScheme,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
                Text(
                    text = unit,
                    color = colorScheme,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}
