/*
 * Draws the status bar monitor's font weight control: a label with the current weight, a slider
 * from 100 to 1000, and Thin/Normal/Bold captions below it. Each slider move writes the
 * whole-number weight into fontWeight and saves it to the shared PrefsStore. It then calls
 * requestConfigRefresh with the context and the monitor and overlay-permission states. As a
 * result, the caller's fontWeight state and the stored preference hold the same value after every
 * change.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import com.belsaren.android.footprint.ui.components.labScreen.StatusBarMonitorUpdater.requestConfigRefresh
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.prefs.PrefsStore
import com.belsaren.android.footprint.R
import theme.ThemeColors

internal class StatusBarMonitorFontWeightColumn(
    private val context: Context,
    private val fontWeight: MutableState<Int>,
    private val enableStatusBarMonitor: MutableState<Boolean>,
    private val hasOverlayPermission: MutableState<Boolean>
) {

    /**
     * Called with the enclosing ColumnScope so it can be placed inside a parent column; the label
     * reads fontWeight.value, so it recomposes with each slider change.
     */
    @Composable
    operator fun invoke(
        columnScope: ColumnScope
    ) = with(columnScope) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(
                    R.string.statusbar_settings_font_weight_fmt,
                    fontWeight.value
                ),
                color = Color.White,
                fontSize = 14.sp
            )

            // Font Weight 滑块：方向为左轻右重（左滑变细，右滑变粗）
            // 映射：左端=100, 右端=1000
            Slider(
                value = fontWeight.value.toFloat(),
                onValueChange = {
                    onSliderValueChanged(fontWeight, context, enableStatusBarMonitor, hasOverlayPermission, it )
                },
                valueRange = 100f..1000f,
                steps = 8, // 100..1000 共10档（100,200,...,1000），steps 为中间分段数为 8
                colors = SliderDefaults.colors(
                    thumbColor = Color.White,
                    activeTrackColor = ThemeColors.primary,
                    inactiveTrackColor = Color.Gray
                )
            )

            // 刻度标签：从左到右 Thin / Normal / Bold
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // With SpaceBetween, the three captions sit at the start, middle and end of the
                // row; they are fixed text and are not tied to particular slider positions.
                Text(
                    text = stringResource(R.string.font_weight_thin),
                    color = Color.Gray,
                    fontSize = 12.sp
                )
                Text(
                    text = stringResource(R.string.font_weight_normal),
                    color = Color.Gray,
                    fontSize = 12.sp
                )
                Text(
                    text = stringResource(R.string.font_weight_bold),
                    color = Color.Gray,
                    fontSize = 12.sp
                )
            }
        }
    }

    companion object {
        private fun onSliderValueChanged(
            fontWeight: MutableState<Int>,
            context: Context,
            enableStatusBarMonitor: MutableState<Boolean>,
            hasOverlayPermission: MutableState<Boolean>,
            weight: Float
        ) {
            // toInt truncates toward zero; with steps = 8 the slider snaps to multiples of 100, so
            // a snapped value of 500f is stored as 500.
            fontWeight.value = weight.toInt()
            // The preference is read back from the state just written, so both hold the same
            // integer.
            PrefsStore.sharedInstance.statusBarMonitorFontWeight =
                fontWeight.value
            // Called after the preference is saved, so anything the refresh reads from PrefsStore
            // already has the new weight.
            requestConfigRefresh(context, enableStatusBarMonitor, hasOverlayPermission)
        }
    }

}
