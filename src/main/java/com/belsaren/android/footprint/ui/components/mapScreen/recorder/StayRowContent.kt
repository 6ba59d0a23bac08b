/*
 * Renders one stay of the trip list: its address, or a locating string while the address is empty,
 * a duration badge and an enter–leave time line. A long press opens an action menu. The press
 * position, menu visibility and rename-dialog flag are MutableState objects owned by the caller
 * and written here, so the caller sees each of these changes.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder

import dev.chrisbanes.haze.HazeState
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.ui.components.mapScreen.StayPoint
import app.browser.CoordinateConverter
import theme.ThemeConfig

internal class StayRowContent(
    private val stay: StayPoint,
    private val onStayClick: (StayPoint) -> Unit,
    private val themeConfig: ThemeConfig,
    private val hazeState: HazeState,
    private val context: Context,
    private val pressOffset: MutableState<Offset>,
    private val showActionMenu: MutableState<Boolean>,
    private val isLast: Boolean,
    private val isToday: Boolean,
    private val showRenameDialog: MutableState<Boolean>,
  ) {
  @Composable
  operator fun invoke() {
    Box {
      val modifier: Modifier = Modifier.padding(bottom = 18.dp)
      // Keying pointerInput on stay restarts the gesture detector when the stay changes, so the
      // handlers act on the current stay and not the one first captured.
      val modifier1: Modifier = modifier.pointerInput(stay) {
        // A long press stores the press position, where the menu is placed, and opens the menu. A
        // tap goes to onStayClick.
        detectTapGestures(
          onLongPress = {
            pressOffset.value = it
            showActionMenu.value = true
          },
          onTap = {
            onStayClick(stay)
          },
        )
      }
      Column(modifier = modifier1) {
        Row(
          modifier = Modifier.fillMaxWidth(),
          verticalAlignment = Alignment.CenterVertically,
        ) {
          val name: String = if (stay.address.length == 0) stringResource(id = R.string.recorder_locating) else stay.address
          Text(
            text = name,
            modifier = Modifier.weight(1f),
            color = themeConfig.textColor,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
          )
          Spacer(modifier = Modifier.width(8.dp))
          // Duration is leaveSec minus enterSec, split into whole hours and leftover minutes;
          // seconds are dropped.
          val durSec: Long = stay.leaveSec - stay.enterSec
          val hours: Long = durSec / 3600
          val minutes: Long = durSec % 3600 / 60
          // Badge text: 5,400 s gives 1h30m, 7,200 s gives 2h, 1,500 s gives 25m, and anything
          // under a minute gives 0m.
          durationBadge(if (hours > 0 && minutes > 0) "${hours}h${minutes}m" else if (hours > 0) "${hours}h" else "${minutes}m")
        }
        Spacer(modifier = Modifier.height(4.dp))
        val startText: String = formatTime(epochSeconds = stay.enterSec)
        // In the last entry of today's list, the end time shows the recorder_now string instead of
        // leaveSec.
        val endText: String = if (isLast && isToday) stringResource(id = R.string.recorder_now) else formatTime(epochSeconds = stay.leaveSec)
        Text(
          text = "$startText – $endText",
          color = themeConfig.textColor.copy(alpha = 0.55f),
          fontSize = 12.sp,
        )
      }
      // Arguments are positional. Visibility and anchor come from the shared states. The three
      // actions then, in order, close the menu and raise showRenameDialog, open the stay in a map
      // app, and only close the menu.
      StayActionMenu(
        showActionMenu.value,
        themeConfig,
        hazeState,
        pressOffset.value,
        {
          showActionMenu.value = false
          showRenameDialog.value = true
        },
        { openStayInMap(context, stay, showActionMenu) },
        { showActionMenu.value = false },
      )
    }
  }

  /**
   * Closes the menu first, so it is hidden whether or not an app opens. Uri.encode leaves
   * parentheses in the label as they are, so they are percent-escaped by hand to keep them from
   * ending the (label) part of the geo query early.
   */
  private fun openStayInMap(context: Context, stay: StayPoint, showActionMenu: MutableState<Boolean>) {
    showActionMenu.value = false
    // The pair holds longitude first and latitude second, so the query puts second before first.
    val coordinates: Pair<Double, Double> = if (CoordinateConverter.shouldConvert(stay.centerLng, stay.centerLat)) {
      CoordinateConverter.convert(stay.centerLng, stay.centerLat)
    } else {
      Pair(stay.centerLng, stay.centerLat)
    }
    // A blank label, including a whitespace-only one, is replaced by the placeholder. The row
    // itself substitutes only when the address is empty.
    var label: String = stay.address
    if (label.isBlank()) {
      label = context.getString(R.string.recorder_location_placeholder)
    }
    // The geo query takes "latitude,longitude(label)"
    val uri: Uri = Uri.parse("geo:0,0?q=" + coordinates.second + "," + coordinates.first + "(" + Uri.encode(label).replace("(", "%28").replace(")", "%29") + ")")
    val intent: Intent = Intent.createChooser(Intent(Intent.ACTION_VIEW, uri), context.getString(R.string.stay_choose_map))
    // Any exception from startActivity is swallowed, leaving the menu closed and nothing opened.
    try {
      context.startActivity(intent)
    } catch (e: Exception) {
      // No app can handle the map intent; nothing to open
    }
  }
}
