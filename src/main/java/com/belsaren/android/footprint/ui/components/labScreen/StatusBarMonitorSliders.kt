/*
 * Renders three labelled sliders that set the status-bar monitor's horizontal offset, vertical
 * offset and font size. Each value is an Int held in a caller-owned MutableState. The slider shows
 * it as a Float, and each change truncates the new Float back to Int. On every change the value is
 * written to its state, saved to PrefsStore, and followed by a
 * StatusBarMonitorUpdater.requestConfigRefresh call with the context and the caller's
 * monitor-enabled and overlay-permission states.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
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
import com.belsaren.android.footprint.R
import app.prefs.PrefsStore
import theme.AccentColor

/**
 * Parameter order is not grouped by use: offsetX comes before the two flag states, while offsetY
 * and fontSize come last, so positional callers must match this order.
 */
internal class StatusBarMonitorSliders(
  private val context: Context,
  private val offsetX: MutableState<Int>,
  private val enableStatusBarMonitor: MutableState<Boolean>,
  private val hasOverlayPermission: MutableState<Boolean>,
  private val offsetY: MutableState<Int>,
  private val fontSize: MutableState<Int>
) {
  /**
   * Operator extension on ColumnScope, called from inside a parent Column; it nests its own padded
   * Column there.
   */
  @Composable
  operator fun ColumnScope.invoke() {
    Column(
      modifier = Modifier.padding(16.dp),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start
    ) {
      // 横向偏移滑块
      Text(
        text = stringResource(
          R.string.statusbar_settings_offset_x_fmt,
          offsetX.value
        ),
        color = Color.White,
        fontSize = 14.sp
      )
      // No steps are set, so the slider is continuous and onValueChange fires repeatedly during a
      // drag, each time saving and requesting a refresh. toInt drops the fraction, so 540.9
      // becomes 540 within the 0 to 1080 range.
      Slider(
        value = offsetX.value.toFloat(),
        onValueChange = {
          offsetX.value = it.toInt()
          PrefsStore.sharedInstance.statusBarMonitorOffsetX =
            offsetX.value
          StatusBarMonitorUpdater.requestConfigRefresh(
            context,
            enableStatusBarMonitor,
            hasOverlayPermission,
          )
        },
        valueRange = 0f..1080f,
        colors = SliderDefaults.colors(
          thumbColor = Color.White,
          activeTrackColor = AccentColor,
          inactiveTrackColor = Color.Gray,
        ),
      )

      // 横向偏移滑块与纵向偏移滑块之间添加12dp间距
      Spacer(Modifier.height(12.dp))

      // 纵向偏移滑块
      Text(
        text = stringResource(
          R.string.statusbar_settings_offset_y_fmt,
          offsetY.value
        ),
        color = Color.White,
        fontSize = 14.sp
      )
      // Works like the horizontal slider but is limited to 0 to 200; for example, 199.6 is stored
      // as 199.
      Slider(
        value = offsetY.value.toFloat(),
        onValueChange = {
          offsetY.value = it.toInt()
          PrefsStore.sharedInstance.statusBarMonitorOffsetY =
            offsetY.value
          StatusBarMonitorUpdater.requestConfigRefresh(
            context,
            enableStatusBarMonitor,
            hasOverlayPermission,
          )
        },
        valueRange = 0f..200f,
        colors = SliderDefaults.colors(
          thumbColor = Color.White,
          activeTrackColor = AccentColor,
          inactiveTrackColor = Color.Gray,
        ),
      )

      // 纵向偏移滑块与字体大小滑块之间添加12dp间距
      Spacer(Modifier.height(12.dp))

      // 字体大小滑块
      Text(
        text = stringResource(
          R.string.statusbar_settings_font_size_fmt,
          fontSize.value
        ),
        color = Color.White,
        fontSize = 14.sp
      )
      // Font size is limited to 4 to 24. Because of truncation, 24 is reached only at the very end
      // of the track, since 23.99 is stored as 23.
      Slider(
        value = fontSize.value.toFloat(),
        onValueChange = {
          fontSize.value = it.toInt()
          PrefsStore.sharedInstance.statusBarMonitorFontSize =
            fontSize.value
          StatusBarMonitorUpdater.requestConfigRefresh(
            context,
            enableStatusBarMonitor,
            hasOverlayPermission,
          )
        },
        valueRange = 4f..24f,
        colors = SliderDefaults.colors(
          thumbColor = Color.White,
          activeTrackColor = AccentColor,
          inactiveTrackColor = Color.Gray,
        ),
      )
    }
  }
}
