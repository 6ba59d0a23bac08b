/*
 * Renders one movement entry of the trip list as a clickable column. The column holds an optional
 * origin address, a mode-and-distance line with an edit icon that opens a transport-mode dropdown,
 * a start–end time line with a duration, and a stats line with point count and speeds. A tap on
 * the column calls onMoveClick. Choosing a mode closes the dropdown and then forwards the mode to
 * onOverrideMode. The dropdown's open flag is the only state the row keeps, and remember holds it
 * across recompositions.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder

import dev.chrisbanes.haze.HazeState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.ui.components.mapScreen.TransportMode
import com.belsaren.android.footprint.ui.components.mapScreen.TripEntry
import theme.ThemeConfig

internal class MoveRowContent(
    private val onMoveClick: () -> Unit,
    private val isFirst: Boolean,
    private val move: TripEntry.Move,
    private val themeConfig: ThemeConfig,
    private val onOverrideMode: (TransportMode) -> Unit,
    private val hazeState: HazeState,
  ) {
  @Composable
  operator fun invoke() {
    val modifier: Modifier = Modifier.padding(bottom = 18.dp)
    val interactionSource: MutableInteractionSource = remember { MutableInteractionSource() }
    // Setting indication to null turns off the press ripple for the row tap. The remembered
    // interaction source stays the same instance across recompositions.
    val modifier1: Modifier = modifier.clickable(interactionSource = interactionSource, indication = null, onClick = onMoveClick)
    Column(
      modifier = modifier1,
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    ) {
      // The origin address appears only in the first row of the list, and only when it is
      // non-empty.
      if (isFirst && move.fromAddress.length > 0) {
        Text(
          text = move.fromAddress,
          color = themeConfig.textColor,
          fontSize = 15.sp,
          fontWeight = FontWeight.SemiBold,
        )
        Spacer(modifier = Modifier.height(4.dp))
      }
      // Remembered per row so the dropdown's open state survives recomposition. The edit icon sets
      // it, and both selecting and dismissing clear it.
      val dropdownExpanded: MutableState<Boolean> = remember { mutableStateOf(false) }
      Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
      ) {
        val modeLabel: String = transportModeLabel(mode = move.transportMode)
        // Both unit suffixes are read from resources here and handed to formatDistance with the
        // raw metre count.
        val distStr: String = formatDistance(
          meters = move.distanceM,
          kmSuffix = stringResource(id = R.string.recorder_unit_km_suffix),
          mSuffix = stringResource(id = R.string.recorder_unit_m_suffix),
        )
        Text(
          text = "$modeLabel · $distStr",
          color = themeConfig.textColor.copy(alpha = 0.75f),
          fontSize = 13.sp,
          fontWeight = FontWeight.Medium,
        )
        Spacer(modifier = Modifier.width(6.dp))
        Box(contentAlignment = Alignment.TopStart) {
          val editInteractionSource: MutableInteractionSource = remember { MutableInteractionSource() }
          Icon(
            imageVector = Icons.Default.Edit,
            contentDescription = null,
            modifier = Modifier.size(14.dp).clickable(
              interactionSource = editInteractionSource,
              indication = null,
              onClick = { dropdownExpanded.value = true },
            ),
            tint = themeConfig.textColor.copy(alpha = 0.35f),
          )
          TransportModeDropdown(
            visible = (dropdownExpanded.value),
            currentMode = move.transportMode,
            themeConfig = themeConfig,
            onSelect = { mode ->
              dropdownExpanded.value = false
              onOverrideMode(mode)
            },
            onDismiss = { dropdownExpanded.value = false },
            hazeState = hazeState,
          )
        }
      }
      Spacer(modifier = Modifier.height(2.dp))
      val timeStr: String = formatTime(epochSeconds = move.startSec) + " – " + formatTime(epochSeconds = move.endSec)
      val durSec: Long = move.durationSec
      // Hours and leftover minutes come from whole-second division. Leftover seconds are dropped,
      // so 3,630 s gives dH = 1 and dMr = 0.
      val dH: Long = durSec / 3600
      val dMr: Long = durSec % 3600 / 60
      // Cases are checked in order. 5,400 s shows hours and minutes (1 and 30), and 7,200 s shows
      // hours only. Anything under 60 s, a negative duration included, shows the
      // less-than-a-minute string, and 150 s shows 2 minutes.
      val durStr: String = when {
        dH > 0 && dMr > 0 -> "$dH" + stringResource(id = R.string.recorder_unit_hour) + " " + dMr + stringResource(id = R.string.recorder_unit_minute)
        dH > 0 -> "$dH" + stringResource(id = R.string.recorder_unit_hour)
        durSec < 60 -> stringResource(id = R.string.recorder_less_than_minute)
        else -> "$dMr" + stringResource(id = R.string.recorder_unit_minute)
      }
      Text(
        text = "$timeStr · $durStr",
        color = themeConfig.textColor.copy(alpha = 0.45f),
        fontSize = 11.sp,
      )
      Spacer(modifier = Modifier.height(2.dp))
      // Locale.US keeps the decimal separator a dot whatever the device locale. %.1f keeps one
      // decimal, so 12.34 becomes 12.3.
      val stats: String = stringResource(id = R.string.recorder_points, move.pointCount) + " · " + stringResource(id = R.string.recorder_avg_speed) + " " + java.lang.String.format(java.util.Locale.US, "%.1f %s", move.avgSpeedKmh, stringResource(id = R.string.recorder_unit_kmh)) + " · " + stringResource(id = R.string.recorder_max_speed) + " " + java.lang.String.format(java.util.Locale.US, "%.1f %s", move.maxSpeedKmh, stringResource(id = R.string.recorder_unit_kmh))
      Text(
        text = stats,
        color = themeConfig.textColor.copy(alpha = 0.45f),
        fontSize = 11.sp,
      )
    }
  }
}
