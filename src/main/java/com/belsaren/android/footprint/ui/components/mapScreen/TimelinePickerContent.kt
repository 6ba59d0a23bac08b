/*
 * Draws a horizontal strip of time ticks, one per step data point, sized from the enclosing
 * BoxWithConstraints so maxWidth is known. The caller owns the scroll state, the selected index
 * and the time formatter; this code only reads them and reports taps through onPointSelected after
 * a haptic pulse. Each point becomes a fixed-width column with a small tick and a one-line time
 * label, styled by whether its index matches selectedIndex. Nothing is drawn when the list is
 * empty.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.model.StepDataRealmModel
import java.text.SimpleDateFormat
import java.util.Date
import theme.ThemeColors
import theme.ThemeConfig

@Composable
internal fun BoxWithConstraintsScope.TimelinePickerContent(
    itemWidth: Dp,
    dayPoints: List<StepDataRealmModel>,
    lazyListState: LazyListState,
    selectedIndex: Int,
    hourMinSecFormat: SimpleDateFormat,
    haptic: HapticFeedback,
    onPointSelected: (StepDataRealmModel, Int) -> Unit,
    themeConfig: ThemeConfig,
) {
    // Horizontal padding so the first and last items can be centered
    val horizontalPadding = maxOf(0.dp, maxWidth / 2f - itemWidth / 2f)
    // With no points, no LazyRow is emitted, so the enclosing box stays blank and lazyListState is
    // never attached.
    if (dayPoints.isNotEmpty()) {
        LazyRow(
            modifier = Modifier.fillMaxSize(),
            state = lazyListState,
            contentPadding = PaddingValues(horizontal = horizontalPadding),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The index here is the position in dayPoints, so the caller's selectedIndex must
            // count in the same list.
            itemsIndexed(dayPoints) { index, point ->
                val isSelected = index == selectedIndex
                // Only dataTime is a remember key, so the label is reformatted only when a point's
                // time changes.
                val timeText = remember(point.dataTime) {
                    // dataTime is scaled by 1000, reading it as seconds for a Date that takes
                    // milliseconds, e.g. 90 becomes 90000 ms; the formatter's own time zone
                    // applies.
                    hourMinSecFormat.format(Date(point.dataTime * 1000))
                }
                // Each column is exactly itemWidth wide, the same value used for the padding, so
                // that half-width offset lines items up with the center; indication is null, so
                // taps show no ripple.
                Column(
                    modifier = Modifier
                        .width(itemWidth)
                        .fillMaxHeight()
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                        ) {
                            // Tapping the item that is already selected does nothing: no haptic
                            // and no callback.
                            if (index != selectedIndex) {
                                haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                onPointSelected(point, index)
                            }
                        },
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Spacer(modifier = Modifier.height(5.dp))
                    // The 1 dp by 6 dp tick takes the highlight color when selected and a faint
                    // text color otherwise.
                    Box(
                        modifier = Modifier
                            .width(1.dp)
                            .height(6.dp)
                            .background(
                                if (isSelected) ThemeColors.highlight
                                else themeConfig.textColor.copy(alpha = 0.25f)
                            )
                    )
                    Spacer(modifier = Modifier.height(2.dp))
                    // weight(1f) gives the label box all height left after the 13 dp taken by the
                    // two spacers and the tick.
                    Box(
                        modifier = Modifier.weight(1f),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The selected label grows to 15 sp and bold; maxLines = 1 keeps it on one
                        // line within the item width.
                        Text(
                            text = timeText,
                            color = if (isSelected) ThemeColors.highlight
                            else themeConfig.textColor.copy(alpha = 0.45f),
                            fontSize = if (isSelected) 15.sp else 12.sp,
                            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                            maxLines = 1,
                        )
                    }
                }
            }
        }
    }
}
