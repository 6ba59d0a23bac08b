/*
 * Shows the detail page for the night low-power mode: a switch, plus a start hour and an end hour.
 * Each value is held as remembered Compose state, seeded once from PrefsStore and written back to
 * PrefsStore on every change. The hour rows appear only while the switch is on. Tapping a row
 * raises a flag that shows HourPickerDialog; picking an hour there updates the state, persists it
 * and clears the flag. The dialog lists hours 0 to 23 in a lazy column, first scrolled so the
 * current hour sits near the top.
 */
package com.belsaren.android.footprint.ui.components.labScreen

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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.prefs.PrefsStore
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.ui.components.BottomCloseButton

/**
 * 夜间长期低功耗模式 详情页
 */
@Composable
fun NightLowPowerModeScreen(
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // remember runs these PrefsStore reads only on first composition. A change made to the stored
    // values elsewhere while this screen stays composed is not reflected here.
    var enabled by remember { mutableStateOf(PrefsStore.getSharedInstance().getEnableNightLowPowerMode2()) }
    var startHour by remember { mutableStateOf(PrefsStore.getSharedInstance().getNightModeStartHour2()) }
    var endHour by remember { mutableStateOf(PrefsStore.getSharedInstance().getNightModeEndHour2()) }
    // The dialog visibility flags are owned by this screen, so the callbacks passed to
    // HourPickerDialog are what close it.
    var showStartPicker by remember { mutableStateOf(false) }
    var showEndPicker by remember { mutableStateOf(false) }

    // The Box lets the close button float over the scrolling column instead of scrolling with the
    // content.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color(0xFF0F1419))
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(modifier = Modifier.height(50.dp))

            Text(
                stringResource(R.string.night_mode_title),
                color = Color.White,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(vertical = 16.dp)
            )

            Text(
                stringResource(R.string.night_mode_desc),
                color = Color.White.copy(alpha = 0.7f),
                fontSize = 14.sp,
                lineHeight = 20.sp,
                modifier = Modifier.padding(bottom = 24.dp)
            )

            // 主开关卡片
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFF1A2A3A))
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(18.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            stringResource(R.string.settings_night_mode),
                            color = Color.White,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Medium
                        )
                        // The hint under the label is shown only while the mode is off.
                        if (!enabled) {
                            Text(
                                stringResource(R.string.settings_tap_to_enable),
                                color = Color.White.copy(alpha = 0.5f),
                                fontSize = 12.sp,
                                modifier = Modifier.padding(top = 2.dp)
                            )
                        }
                    }
                    // A toggle sets the local state, which recomposes and shows or hides the time
                    // card, and persists the same value. Turning the mode off leaves the stored
                    // start and end hours as they were.
                    Switch(
                        checked = enabled,
                        onCheckedChange = {
                            enabled = it
                            PrefsStore.getSharedInstance().setEnableNightLowPowerMode2(it)
                        },
                        colors = SwitchDefaults.colors(
                            checkedThumbColor = Color.White,
                            checkedTrackColor = Color(0xFF3D5AFE)
                        )
                    )
                }
            }

            Spacer(Modifier.height(16.dp))

            // 时间设置（仅开启时显示）
            if (enabled) {
                // This card and the note below exist only while enabled is true, so turning the
                // switch off also removes the rows that open the pickers.
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFF1A2A3A))
                ) {
                    Column {
                        // 开始时间
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { showStartPicker = true }
                                .padding(16.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                stringResource(R.string.night_mode_start),
                                color = Color.White.copy(alpha = 0.7f),
                                fontSize = 14.sp,
                                modifier = Modifier.weight(1f)
                            )
                            // Only whole hours are kept, so the minutes are a fixed ":00": 7 shows
                            // as "07:00" and 22 as "22:00". String.format with no locale argument
                            // uses the default locale to render the digits.
                            Text(
                                "${String.format("%02d", startHour)}:00",
                                color = Color(0xFF3D5AFE),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Medium
                            )
                        }
                        Divider(color = Color.White.copy(alpha = 0.05f))
                        // 结束时间
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { showEndPicker = true }
                                .padding(16.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                stringResource(R.string.night_mode_end),
                                color = Color.White.copy(alpha = 0.7f),
                                fontSize = 14.sp,
                                modifier = Modifier.weight(1f)
                            )
                            // This screen does not compare the end hour with the start hour, so a
                            // pair such as 22 and 6 is stored just as picked.
                            Text(
                                "${String.format("%02d", endHour)}:00",
                                color = Color(0xFF3D5AFE),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Medium
                            )
                        }
                    }
                }

                Spacer(Modifier.height(16.dp))

                // 提示
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFF2A3A2A))
                ) {
                    Text(
                        stringResource(R.string.night_mode_note),
                        color = Color.White.copy(alpha = 0.6f),
                        fontSize = 11.sp,
                        lineHeight = 15.sp,
                        modifier = Modifier.padding(12.dp)
                    )
                }
            }

            // The tall bottom spacer lets the last card scroll clear of the close button, which is
            // overlaid 50dp above the bottom edge.
            Spacer(Modifier.height(120.dp))
        }

        // The button is a child of the Box, not of the scrolling Column, so it stays fixed at the
        // bottom center while the content scrolls.
        BottomCloseButton(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 50.dp),
            text = stringResource(R.string.btn_back),
            onClick = onBackClick
        )
    }

    // 开始时间选择器
    if (showStartPicker) {
        // The dialogs are emitted after the Box. AlertDialog opens in its own window, so its place
        // in the tree does not affect the page layout. A pick sets the state, saves it and hides
        // the dialog in that order within one callback.
        HourPickerDialog(
            title = stringResource(R.string.night_mode_pick_start_time),
            selectedHour = startHour,
            onHourSelected = { hour ->
                startHour = hour
                PrefsStore.getSharedInstance().setNightModeStartHour2(hour)
                showStartPicker = false
            },
            onDismiss = { showStartPicker = false }
        )
    }

    // 结束时间选择器
    if (showEndPicker) {
        // This mirrors the start picker but reads and writes the end hour.
        HourPickerDialog(
            title = stringResource(R.string.night_mode_pick_end_time),
            selectedHour = endHour,
            onHourSelected = { hour ->
                endHour = hour
                PrefsStore.getSharedInstance().setNightModeEndHour2(hour)
                showEndPicker = false
            },
            onDismiss = { showEndPicker = false }
        )
    }
}

/**
 * 小时选择器弹窗 — 滚轮选择
 */
@Composable
private fun HourPickerDialog(
    title: String,
    selectedHour: Int,
    onHourSelected: (Int) -> Unit,
    onDismiss: () -> Unit
) {
    // The confirm slot holds only a cancel button that dismisses without saving. The actual choice
    // is committed as soon as a row is tapped, through onHourSelected.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(android.R.string.cancel))
            }
        },
        title = {
            Text(text = title, color = Color.White, fontSize = 16.sp)
        },
        text = {
            // 简化的滚轮选择器
            val hours = (0..23).toList()
            val listState = rememberLazyListState(
                initialFirstVisibleItemIndex = (selectedHour - 2).coerceIn(0, hours.size - 5),
                initialFirstVisibleItemScrollOffset = 0
            )

            LazyColumn(
                state = listState,
                modifier = Modifier.height(200.dp)
            ) {
                // The list state starts at selectedHour - 2, clamped to 0..19, where 19 is
                // hours.size - 5. Hour 9 starts the list at 7, so it is the third row. Hours 0 and
                // 1 start at 0, and hour 22 starts at 19, so it is the fourth row. The dialog is
                // removed from composition when closed, so each opening builds a new state from
                // the current hour.
                items(hours.size) { index ->
                    val hour = hours[index]
                    // selectedHour is the value stored before this pick, so the highlight marks
                    // the current setting, not a pending choice.
                    val isSelected = hour == selectedHour
                    // clickable comes before padding in the modifier chain, so the vertical
                    // padding is part of the tap area and the whole full-width row responds.
                    Text(
                        "${String.format("%02d", hour)}:00",
                        color = if (isSelected) Color(0xFF3D5AFE) else Color.White,
                        fontSize = if (isSelected) 18.sp else 15.sp,
                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onHourSelected(hour) }
                            .padding(vertical = 10.dp),
                        textAlign = TextAlign.Center
                    )
                }
            }
        },
        containerColor = Color(0xFF1A2A3A),
        titleContentColor = Color.White,
        textContentColor = Color.White
    )
}
