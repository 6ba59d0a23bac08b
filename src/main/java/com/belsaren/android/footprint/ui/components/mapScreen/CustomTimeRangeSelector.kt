/*
 * Turns a start and end time in Unix seconds into two date labels and hands them, with the click
 * callbacks, to the selector content under a font scale capped at 1.2. The start label's pattern
 * depends on the range type, while the end label is always a full day.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import dev.chrisbanes.haze.HazeState
import theme.appColors

@Composable
fun CustomTimeRangeSelector(
    startTime: Long,
    endTime: Long,
    rangeType: MapLayerModel,
    hazeState: HazeState,
    onTimeRangeChanged: (Long, Long) -> Unit,
    onDateClick: () -> Unit,
    onDateRangeClick: () -> Unit,
    onCustomRangeClick: () -> Unit,
    onStateClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = appColors()

    // DAY and CUSTOM show the full day, while MONTH and YEAR drop the smaller fields.
    val pattern = when (rangeType) {
        MapLayerModel.DAY -> "yyyy.MM.dd"
        MapLayerModel.MONTH -> "yyyy.MM"
        MapLayerModel.YEAR -> "yyyy"
        MapLayerModel.CUSTOM -> "yyyy.MM.dd"
    }
    val dateFormat =
        remember(pattern) { SimpleDateFormat(pattern, Locale.getDefault()) }
    // Seconds are multiplied by 1000 for Date, and the label is recomputed only when the pattern
    // or the start time changes.
    val chooseDateModel = remember(pattern, startTime) {
        dateFormat.format(Date(startTime * 1000L))
    }
    val logBookDetailsModel = remember(pattern, endTime) {
        SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(Date(endTime * 1000L))
    }
    // This is true for every type except CUSTOM, and it drives single-line mode.
    val isCustomMode = rangeType != MapLayerModel.CUSTOM

    val localDensity = LocalDensity.current

    // 限制字体缩放不超过 1.2
    val fontScaleToUse = 1.2f

    // A font scale of 1.5 becomes 1.2 with the density kept, while a scale of 1.2 or below passes
    // through unchanged.
    val compatDensity = if (localDensity.fontScale > fontScaleToUse) {
        Density(
            density = localDensity.density,
            fontScale = fontScaleToUse
        )
    } else {
        localDensity
    }

    CompositionLocalProvider(
        LocalDensity provides compatDensity
    ) {
        // The date click maps to onPrevious and the range click maps to onNext.
        CustomTimeRangeSelectorContent(
            modifier = modifier,
            themeConfig = colors,
            hazeState = hazeState,
            onPrevious = onDateClick,
            isSingleLineMode = isCustomMode,
            onNext = onDateRangeClick,
            onStartDatePickerRequest = onCustomRangeClick,
            startDateText = chooseDateModel,
            onEndDatePickerRequest = onStateClick,
            endDateText = logBookDetailsModel
        )
    }
}
