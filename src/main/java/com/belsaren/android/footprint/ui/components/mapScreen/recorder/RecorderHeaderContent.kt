/*
 * Draws the recorder sheet's header, with previous-day, date and next-day controls on the left, a
 * centered title and a close button on the right. The caller owns the selected date and the
 * isToday flag. This composable only turns the epoch seconds into a localized month/day string and
 * forwards each tap through its callbacks. The date chip records its bounds in root coordinates
 * after each layout pass and hands that Rect to onDateClick, so the caller can place something
 * next to the chip.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder

import com.belsaren.android.footprint.ui.components.mapScreen.mapBlurEffect
import com.belsaren.android.footprint.ui.components.mapScreen.mapMenuBlurEffect
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R
import theme.AppTheme
import dev.chrisbanes.haze.HazeState

/**
 * Recorder 顶部标题与日期切换内容。
 */
@Composable
fun RecorderHeaderContent(
    hazeState: HazeState?,
    themeConfig: AppTheme.ThemeConfig,
    selectedDateEpochSec: Long,
    onCloseClick: () -> Unit,
    onPrevDayClick: () -> Unit,
    onDateClick: (Rect) -> Unit,
    isToday: Boolean,
    onNextDayClick: () -> Unit
) {
    // 背景：有 hazeState 时应用模糊效果，否则使用半透明表面色
    val headerModifier = Modifier
        .fillMaxWidth()
        .then(
            if (hazeState != null) {
                Modifier.mapBlurEffect(hazeState)
            } else {
                // Padding is chained after the background, so the blur or tint also fills the
                // padded margins around the content.
                Modifier.background(themeConfig.surfaceColor.copy(alpha = 0.92f))
            }
        )
        .padding(horizontal = SheetHorizontalPadding)
        .padding(top = 10.dp, bottom = 8.dp)

    // 实际显示的日期文字 (MM/DD)
    val sdf = java.text.SimpleDateFormat(stringResource(R.string.date_format_mm_dd), java.util.Locale.getDefault())
    // Any value above zero counts as a selected date.
    val dateToDisplay = if (selectedDateEpochSec > 0) {
        // Date takes milliseconds, so the seconds are multiplied by 1000; for example
        // 1,700,000,000 becomes 1,700,000,000,000.
        java.util.Date(selectedDateEpochSec * 1000)
    } else {
        // Zero or a negative value falls back to the current time, so an unset selection shows the
        // present day.
        java.util.Date()
    }
    // Formatting uses the pattern from resources with the device's default locale, so the order of
    // month and day can differ by language.
    val dateText = sdf.format(dateToDisplay)

    // 日期按钮在根布局中的位置，点击时传给 onDateClick
    var datePosition by remember { mutableStateOf(Rect.Zero) }
    
    // These are remembered so each clickable keeps the same source across recompositions. Both are
    // passed with indication = null, which gives the date chip and close button no press ripple,
    // unlike the previous/next buttons.
    val interactionSourceDate = remember { MutableInteractionSource() }
    val interactionSourceClose = remember { MutableInteractionSource() }

    // The Column holds a single full-width Box, and the edge alignments inside that Box decide the
    // horizontal placement.
    Column(
        modifier = headerModifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // 上部区域：日期切换、标题与关闭按钮
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            // 左侧：日期切换
            Row(
                modifier = Modifier.align(Alignment.CenterStart),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 前一天按钮
                Surface(
                    modifier = Modifier
                        .size(22.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .clickable(onClick = onPrevDayClick),
                    shape = RoundedCornerShape(6.dp),
                    color = themeConfig.textColor.copy(alpha = 0.05f)
                ) {
                    // Centers the 16.dp arrow inside the 22.dp rounded square, which is clipped
                    // before clickable so the ripple keeps the rounded corners.
                    Box(contentAlignment = Alignment.Center) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowLeft,
                            contentDescription = stringResource(R.string.recorder_prev_day),
                            modifier = Modifier.size(16.dp),
                            tint = themeConfig.textColor.copy(alpha = 0.5f)
                        )
                    }
                }
                
                // 日期显示按钮 (点击回调 onDateClick)
                Surface(
                    modifier = Modifier
                        .onGloballyPositioned { coordinates ->
                            datePosition = coordinates.boundsInRoot()
                        }
                        .clickable(
                            interactionSource = interactionSourceDate,
                            indication = null,
                            onClick = {
                                onDateClick(datePosition)
                            }
                        ),
                    shape = RoundedCornerShape(16.dp),
                    color = themeConfig.textColor.copy(alpha = 0.05f)
                ) {
                    // Until the first layout, datePosition is still Rect.Zero. A tap only reaches
                    // onDateClick after layout, so it then carries the chip's measured bounds.
                    Text(
                        text = dateText,
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                        color = themeConfig.textColor.copy(alpha = 0.45f),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                
                // 后一天按钮 (仅当不是今天时显示)
                if (!isToday) {
                    // Hidden while isToday is true, so the header offers forward navigation only
                    // when the shown date is not today.
                    Surface(
                        modifier = Modifier
                            .size(22.dp)
                            .clip(RoundedCornerShape(6.dp))
                            .clickable(onClick = onNextDayClick),
                        shape = RoundedCornerShape(6.dp),
                        color = themeConfig.textColor.copy(alpha = 0.05f)
                    ) {
                        Box(contentAlignment = Alignment.Center) {
                            Icon(
                                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                                contentDescription = stringResource(R.string.recorder_next_day),
                                modifier = Modifier.size(16.dp),
                                tint = themeConfig.textColor.copy(alpha = 0.5f)
                            )
                        }
                    }
                } else {
                    // Takes the same 22.dp as the hidden next-day button, so the left row keeps
                    // one width whether or not that button is shown.
                    Spacer(modifier = Modifier.size(22.dp))
                }
            }

            // Centered by the Box's contentAlignment, independent of the left row and close
            // button, which are pinned to the start and end edges.
            Text(
                text = stringResource(R.string.recorder),
                color = themeConfig.textColor,
                fontSize = 18.sp,
                fontWeight = FontWeight.ExtraBold,
                letterSpacing = 0.5.sp
            )

            // A 24.dp round button at the end edge that calls onCloseClick directly.
            Surface(
                modifier = Modifier
                    .size(24.dp)
                    .align(Alignment.CenterEnd)
                    .clickable(
                        interactionSource = interactionSourceClose,
                        indication = null,
                        onClick = onCloseClick
                    ),
                shape = RoundedCornerShape(16.dp),
                color = themeConfig.textColor.copy(alpha = 0.05f)
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Text("✕", color = themeConfig.textColor.copy(alpha = 0.45f), fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
