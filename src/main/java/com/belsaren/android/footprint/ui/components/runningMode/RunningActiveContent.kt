/*
 * Draws the overlay shown while a run is active: a stop button near the top-right, and a bottom
 * panel with a focus toggle, the elapsed time, and distance, speed and point-count stats. The
 * numbers come from mutable state holders that the caller owns and that are written elsewhere, for
 * example by runningElapsedTimer and updateRunningData. Reading them here makes the panel
 * recompose whenever they change. Pressing stop launches a coroutine in the caller's scope that
 * runs updateData(true) first and onStopClick second, so the final save finishes before the stop
 * callback. The focus toggle only calls onToggleFocusMode, while isFocusMode comes from the caller
 * and picks the icon and label.
 */
package com.belsaren.android.footprint.ui.components.runningMode

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import theme.ContentColor
import theme.ThemeConfig

@Composable
 fun AnimatedVisibilityScope.RunningActiveContent(
    modifier: Modifier,
    coroutineScope: CoroutineScope,
    updateData:suspend (Boolean) -> Unit ,
    onStopClick: () -> Unit,
    themeConfig: ThemeConfig,
    onToggleFocusMode: () -> Unit,
    isFocusMode: Boolean,
    elapsedSeconds: MutableLongState,
    distance: MutableDoubleState,
    speed: MutableDoubleState,
    pointCount: MutableIntState
) {
    val accent = ContentColor
    Box (
        modifier = modifier
            .fillMaxSize()
    ) {
        //Exit button at top-right
        val onStopInside:() -> Unit = remember { { } }
        // The panel's click handler is empty and has no indication, so a tap on the panel runs
        // nothing and shows no ripple.
        val inside = remember { MutableInteractionSource() }
        // Rebuilt only when the scope or one of the two callbacks changes, so the button keeps the
        // same lambda across the recomposition that happens every second.
        val stopClick: () -> Unit = remember(coroutineScope, updateData, onStopClick) {
            {
                coroutineScope.launch {
                    stopRunningSession(
                        updateData = updateData,
                        onStopClick = onStopClick,
                    )
                }
                // The explicit Unit makes the lambda return Unit rather than the Job that launch
                // returns.
                Unit
            }
        }
        // Keyed on onToggleFocusMode so the clickable gets a stable lambda between recompositions.
        val onFocusAction: () -> Unit = remember(onToggleFocusMode) {{ onToggleFocusMode() }}

        // Aligned to the top-end of the full-size Box, then moved down by 180 dp of top padding.
        ExitRunningButton(
            text = stringResource(R.string.running_stop),
            onClick = stopClick,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 180.dp)
        )
        //Time and data display at the bottom
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
                .pointerInput(Unit) {
                    detectRunningVerticalDrag()
                }
                .clickable(
                    indication = null,
                    interactionSource = inside,
                    onClick =  onStopInside
                )
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            Color.Transparent,
                            themeConfig.backgroundColor.copy(alpha = 0.7f),
                            themeConfig.backgroundColor.copy(alpha = 0.95f)
                        )
                    )
                )
                .padding(bottom = 80.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Behind the panel, the gradient runs from transparent at its top edge to a 95% opaque
            // theme background at the bottom, so whatever lies underneath shows through the upper
            // part.
            Spacer(modifier = Modifier.height(16.dp))
            //Focus Mode Button
            Box (
                modifier = Modifier.fillMaxWidth()
                    .padding(horizontal = 12.dp)
            ) {
                // Toggle chip pinned to the right end of the row; the whole padded chip, icon and
                // label together, is the click target.
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .clip(RoundedCornerShape(6.dp))
                        .background(themeConfig.backgroundColor.copy(alpha = 0.7f))
                        .clickable(onClick = onFocusAction)
                        .padding(start = 12.dp, end = 12.dp, top = 6.dp, bottom = 4.dp)
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        // The icon resource and the label text below it are both chosen from
                        // isFocusMode, so they always change together.
                        Icon(
                            painter = painterResource(
                                id = if (isFocusMode) R.drawable.ic_map_overview else R.drawable.ic_location_focus
                            ),
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = accent
                        )
                        Spacer(modifier = Modifier.height(2.dp))
                        Text(
                            text = if (isFocusMode) "总览" else "聚焦",
                            color = accent,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.height(20.dp))

            //Duration Display - Large Font
            val currentSeconds = elapsedSeconds.longValue
            // Splits total seconds into parts. For example, 3725 s gives 1 hour, 2 minutes and 5
            // seconds.
            val hours = currentSeconds / 3600
            val minutes = (currentSeconds % 3600) / 60
            val seconds = currentSeconds % 60
            // The hours field appears only once an hour has passed: 125 s shows "02:05", and 3725
            // s shows "1:02:05".
            val timeText = if (hours > 0) {
                String.format("%d:%02d:%02d", hours, minutes, seconds)
            } else {
                String.format("%02d:%02d", minutes, seconds)
            }

            Text(
                text = timeText,
                color = accent,
                fontSize = 72.sp, // 超大字体
                fontWeight = FontWeight.Bold
            )

            Text(
                text = "duration",
                color = accent.copy(alpha = 0.7f),
                fontSize = 16.sp
            )

            //Stats Row - Three Columns
            Spacer(modifier = Modifier.height(32.dp))

            // Distance is shown in meters and speed in km/h, each with two decimals. String.format
            // without a locale uses the device default, so the decimal separator may be a comma.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 32.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // Distance
                ActiveStatItem(
                    title = String.format("%.2fm", distance.doubleValue),
                    subtitle = "distance",
                    color = themeConfig.accentColor
                )

                // Speed
                ActiveStatItem(
                    title = String.format("%.2fkm/h", speed.doubleValue),
                    subtitle = "speed",
                    color = themeConfig.accentColor
                )

                // Points Count
                ActiveStatItem(
                    title = pointCount.intValue.toString(),
                    subtitle = "point",
                    color = themeConfig.accentColor
                )
            }
        }
    }
}
