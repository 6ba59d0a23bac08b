/*
 * Renders a labelled row of two filter chips that pick the status-bar monitor's text color mode: 0
 * for the dark option and 1 for the light option. The chosen mode lives in a MutableState owned by
 * the caller, so the chip highlight follows it on recomposition. Each click writes the mode to
 * that state, saves it to PrefsStore, and then asks StatusBarMonitorUpdater for a config refresh
 * with the context and the caller's monitor-enabled and overlay-permission states.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R
import app.prefs.PrefsStore
import theme.AccentColor

/**
 * The fields hold the caller's own MutableState objects, so a mode written here appears in the
 * caller's state. Each refresh request receives whatever flag states the caller currently holds.
 */
internal class StatusBarMonitorColorChips(
  private val context: Context,
  private val textColorMode: MutableState<Int>,
  private val enableStatusBarMonitor: MutableState<Boolean>,
  private val hasOverlayPermission: MutableState<Boolean>,
) {
  /**
   * Declared as an operator extension on ColumnScope, so it can only be invoked inside a Column's
   * content; the receiver is not otherwise used.
   */
  @Composable
  operator fun ColumnScope.invoke() {
    // SpaceBetween puts the label at the start of the full-width row and the chip group at its
    // end.
    Row(
      modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
      horizontalArrangement = Arrangement.SpaceBetween,
      verticalAlignment = Alignment.CenterVertically
    ) {
      Text(
        text = stringResource(R.string.statusbar_settings_text_color),
        color = Color.White,
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium
      )

      Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
      ) {
        // Selection is an equality test, so a stored mode other than 0 or 1 leaves both chips
        // unselected until one is tapped.
        FilterChip(
          selected = textColorMode.value == 0,
          onClick = {
            textColorMode.value = 0
            PrefsStore.sharedInstance.statusBarMonitorTextColor = 0
            StatusBarMonitorUpdater.requestConfigRefresh(
              context,
              enableStatusBarMonitor,
              hasOverlayPermission,
            )
          },
          label = { Text(stringResource(R.string.statusbar_setting_text_color_dark)) },
          colors = FilterChipDefaults.filterChipColors(
            containerColor = Color.DarkGray,
            labelColor = Color.LightGray,
            selectedContainerColor = AccentColor,
            selectedLabelColor = Color.White,
          ),
          border = null,
        )

        Spacer(Modifier.width(8.dp))

        // Same steps as the dark chip, with mode 1: local state first, then the saved preference,
        // then the refresh request.
        FilterChip(
          selected = textColorMode.value == 1,
          onClick = {
            textColorMode.value = 1
            PrefsStore.sharedInstance.statusBarMonitorTextColor = 1
            StatusBarMonitorUpdater.requestConfigRefresh(
              context,
              enableStatusBarMonitor,
              hasOverlayPermission,
            )
          },
          label = { Text(stringResource(R.string.statusbar_setting_text_color_light)) },
          colors = FilterChipDefaults.filterChipColors(
            containerColor = Color.DarkGray,
            labelColor = Color.LightGray,
            selectedContainerColor = AccentColor,
            selectedLabelColor = Color.White,
          ),
          border = null,
        )
      }
    }
  }
}
