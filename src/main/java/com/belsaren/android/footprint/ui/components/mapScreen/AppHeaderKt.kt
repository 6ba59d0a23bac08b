/*
 * Draws the map screen header: a rounded pill holding the app name and a one-line status, with the
 * app logo laid over the pill's left edge. The pill's backdrop depends on hazeState: if it is
 * present, the backdrop goes through mapBlurEffect; otherwise an 85%-opaque surface colour is
 * painted. The status line is rebuilt on each recomposition from customText, isRunning, mode and
 * gpsAccuracy. The composable keeps no state of its own.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex

import com.belsaren.android.footprint.R

import dev.chrisbanes.haze.HazeState

import theme.ThemeColors
import theme.ThemeProvider

/**
 * The caller's modifier is applied only to the outer Box. The pill and the logo each start their
 * own Modifier chain, so caller padding or sizing moves the whole header without reshaping its
 * parts.
 */
@Composable
fun AppHeader(
    gpsAccuracy: Int,
    mode: Int,
    isRunning: Boolean,
    hazeState: HazeState?,
    customText: String?,
    modifier: Modifier = Modifier
) {
    val colors = ThemeProvider.current()
    val isDark = colors.isDark

    // The Box draws its children in order, so the logo declared after the Row sits on top of the
    // pill. The pill starts 18.dp in and adds 6.dp plus 12.dp of inner start padding, so its text
    // begins 36.dp from the edge, just past the 32.dp logo that overlaps it.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // 文字背景药丸
        Row(
            modifier = Modifier
                .padding(start = 18.dp)
                .shadow(
                    elevation = 4.dp,
                    shape = RoundedCornerShape(8.dp),
                    spotColor = colors.outline.copy(alpha = 0.5f)
                )
                .then(
                    if (hazeState != null) {
                        // Both branches keep the 8.dp rounded shape, which the shadow above also
                        // uses, so the shadow and the backdrop line up.
                        Modifier.mapBlurEffect(hazeState = hazeState)
                    } else Modifier.background(colors.surface.copy(alpha = 0.85f), RoundedCornerShape(8.dp))
                )
                .padding(6.dp)
                .padding(start = 12.dp, end = 22.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(R.string.app_name_header),
                    style = TextStyle(color = ThemeColors.content, fontSize = 10.sp)
                )

                Spacer(
                    modifier = Modifier.padding(top = 2.dp)
                )

                // Priority order: a non-null customText replaces the whole line. Otherwise the
                // running label or the mode label is written first, then the GPS part.
                val gpsText = buildAnnotatedString {
                    if (customText != null) {
                        append(customText)
                    } else {
                        if (isRunning) {
                            append(stringResource(R.string.running_mode_active))
                        } else {
                            // Mode 0, 1 and 2 each pick a recording-mode label. Any other value
                            // appends nothing, so the line starts directly with the GPS label.
                            when (mode) {
                                0 -> append(stringResource(R.string.record_mode_normal))
                                1 -> append(stringResource(R.string.record_mode_high_power))
                                2 -> append(stringResource(R.string.record_mode_power_saving))
                                else -> {}
                            }
                        }
                        append(stringResource(R.string.gps_label))
                        // Only accuracy strictly between 0 and 1000 counts as normal. For example,
                        // 25 shows the normal label, while 0, negatives and 1000 or more show the
                        // weak label.
                        if (gpsAccuracy > 0 && gpsAccuracy < 1000) {
                            append(stringResource(R.string.gps_normal))
                        } else {
                            append(stringResource(R.string.gps_weak))
                        }
                        // The raw number always follows the strength label, even when the signal
                        // is weak. For example, 1500 renders as the weak label followed by " -
                        // 1500".
                        append(" - $gpsAccuracy")
                    }
                }
                // The status line uses 7.sp text, smaller than the 10.sp app name above it.
                Text(
                    text = gpsText,
                    style = TextStyle(color = ThemeColors.content, fontSize = 7.sp)
                )

            }
        }

        // Logo 压在左侧边缘
        Image(
            painter = painterResource(id = R.drawable.app_logo),
            contentDescription = stringResource(R.string.desc_app_logo),
            modifier = Modifier
                .align(Alignment.CenterStart)
                .size(32.dp)
                .shadow(
                    elevation = 2.dp,
                    shape = RoundedCornerShape(8.dp),
                    spotColor = colors.outline.copy(alpha = 0.5f)
                )
                .background(colors.surface.copy(alpha = 0.8f), RoundedCornerShape(8.dp))
                .clip(RoundedCornerShape(8.dp))
                .zIndex(2f)
        )
    }
}
