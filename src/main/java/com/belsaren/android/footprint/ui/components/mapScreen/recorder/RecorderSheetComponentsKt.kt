/*
 * Builds the recorder bottom sheet: a header stacked above a scrolling list with one row per trip
 * entry. RecorderSheetContent passes the day and callbacks to FusedRecorderHeader and turns each
 * list row's move or stay event into the caller's index-based callbacks using the entry's position
 * in the list. RecorderToggleButton and StayPill are small overlay chips. Both blur the map behind
 * them through mapBlurEffect when a HazeState is given, and otherwise draw a translucent theme
 * background.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder

import dev.chrisbanes.haze.HazeState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.ui.components.mapScreen.StayPoint
import com.belsaren.android.footprint.ui.components.mapScreen.TripEntry
import com.belsaren.android.footprint.ui.components.mapScreen.mapBlurEffect
import theme.ThemeColors
import theme.ThemeConfig
import java.text.SimpleDateFormat
import java.util.Date
import androidx.compose.foundation.lazy.LazyColumn
import java.util.Locale

val HeaderTopPadding = 22.dp

/**
 * Horizontal inset applied to the entry list below the header.
 */
val SheetHorizontalPadding = 20.dp

@Composable
fun RecorderSheetContent(entries: List<TripEntry>, stayCount: Int, centerLat: Double, centerLng: Double, startLat: Double, startLng: Double, dayStartSec: Long, expanded: Boolean, themeConfig: ThemeConfig, onDateClick: (Long) -> Unit, onPrevDay: () -> Unit, onNextDay: () -> Unit, onMove: (Int, Int) -> Unit, onStay: (StayPoint) -> Unit, onHover: (Int, Boolean) -> Unit, onTap: (Int, Int) -> Unit, onSelect: (Int) -> Unit, onDismiss: (Int) -> Unit, onAction: () -> Unit, hazeState: HazeState?) {
    // Picks the stay with the largest leaveSec minus enterSec. maxByOrNull returns the first of
    // equal maxima and null when entries holds no Stay.
    val primaryStay = entries.filterIsInstance<com.belsaren.android.footprint.ui.components.mapScreen.TripEntry.Stay>().maxByOrNull { it.point.leaveSec - it.point.enterSec }
    // Position of the longest stay's midpoint within the day, clamped to [0, 1]
    val mapVisualOffset = if (primaryStay != null) {
        // The midpoint is taken by Long division before dayStartSec is subtracted. For example,
        // enterSec 36000, leaveSec 43200 and dayStartSec 0 give 39600 / 86400 ≈ 0.458.
        val midSec = ((primaryStay.point.enterSec + primaryStay.point.leaveSec) / 2 - dayStartSec).toDouble() / 86400.0
        midSec.coerceIn(0.0, 1.0).toFloat()
    } else {
        0.5f
    }

    Column(modifier = Modifier.fillMaxSize()) {
        FusedRecorderHeader(entries, stayCount, centerLat, centerLng, dayStartSec, themeConfig, expanded, onDateClick, onPrevDay, onNextDay, onAction, hazeState)

        // weight(1f) gives the list all height left under the header, so the list scrolls instead
        // of pushing the header away.
        Box(modifier = Modifier.fillMaxWidth().weight(1f).padding(horizontal = SheetHorizontalPadding, vertical = 0.dp).padding(top = 6.dp), contentAlignment = Alignment.TopStart) {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // TripEntryItemContent returns a function that is invoked here with the
                // LazyItemScope receiver and the row index. A null hazeState is replaced by a
                // fresh HazeState because the row requires a non-null one.
                items(entries.size) { index ->
                    TripEntryItemContent(
                        entries, entries, expanded, themeConfig, hazeState ?: HazeState(),
                        onStayClick = onStay,
                        onStayRename = { _, _ -> },
                        onStayReset = { },
                        onStayOpenMap = null,
                        onOverrideTransportMode = { move, mode -> onMove(entries.indexOf(move), mode.ordinal) },
                        onMoveClick = { move -> onSelect(entries.indexOf(move)) }
                    )(this, index)
                }
            }
        }
    }
}

@Composable
fun FusedRecorderHeader(entries: List<TripEntry>, stayCount: Int, centerLat: Double, centerLng: Double, dayStartSec: Long, themeConfig: ThemeConfig, expanded: Boolean, onDateClick: (Long) -> Unit, onPrevDay: () -> Unit, onNextDay: () -> Unit, onAction: () -> Unit, hazeState: HazeState?) {
    // The 0.99 alpha forces the header into its own graphics layer. zIndex 1 draws the header and
    // its shadow over the list that follows it in the Column.
    Column(modifier = Modifier.fillMaxWidth().graphicsLayer { alpha = 0.99f }.zIndex(1f)) {
        // Only the bottom corners are rounded, so the shadow outlines the lower edge of a header
        // pinned to the top.
        Surface(modifier = Modifier.fillMaxWidth().shadow(elevation = 6.dp, shape = RoundedCornerShape(topStart = 0.dp, topEnd = 0.dp, bottomStart = 28.dp, bottomEnd = 28.dp), spotColor = themeConfig.content.copy(alpha = 0.1f), ambientColor = themeConfig.content.copy(alpha = 0.1f)), color = Color.Transparent) {
            // The date tap reports the currently shown day's dayStartSec rather than a value
            // chosen inside the header.
            RecorderHeaderContent(hazeState, themeConfig, dayStartSec, onAction, onPrevDay, { onDateClick(dayStartSec) }, expanded, onNextDay)
        }
    }
}

@Composable
fun RecorderToggleButton(stayCount: Int, hazeState: HazeState?, themeConfig: ThemeConfig) {
    // With a HazeState the chip blurs the map behind it. Without one it falls back to an 85%
    // opaque theme background.
    Row(modifier = Modifier.clip(RoundedCornerShape(6.dp)).then(if (hazeState != null) Modifier.mapBlurEffect(hazeState) else Modifier.background(themeConfig.background.copy(alpha = 0.85f))).padding(horizontal = 8.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        Icon(imageVector = Icons.Default.LocationOn, contentDescription = null, modifier = Modifier.size(12.dp), tint = ThemeColors.contentColor)
        Text(text = stringResource(R.string.recorder_stays_count, stayCount), color = ThemeColors.contentColor, fontSize = 11.sp, fontWeight = FontWeight.Normal)
    }
}

@Composable
fun StayPill(stay: StayPoint, hazeState: HazeState?, themeConfig: ThemeConfig) {
    // enterSec is in seconds, so it is scaled to milliseconds for Date and formatted in the
    // device's default time zone; 3600 shows as 01:00 under UTC. The formatter runs again only
    // when enterSec changes.
    val timeStr = remember(stay.enterSec) { SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(stay.enterSec * 1000)) }
    // An empty address shows the locating placeholder until one is filled in.
    val displayLabel = if (stay.address.isEmpty()) stringResource(R.string.recorder_locating) else stay.address

    // The fallback background is lighter here (45%) than on the toggle chip, so the pill lets more
    // of the map show through.
    Row(modifier = Modifier.clip(RoundedCornerShape(10.dp)).then(if (hazeState != null) Modifier.mapBlurEffect(hazeState) else Modifier.background(themeConfig.background.copy(alpha = 0.45f))).padding(horizontal = 6.dp, vertical = 2.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(text = timeStr, color = themeConfig.content.copy(alpha = 0.6f), fontSize = 10.sp, fontWeight = FontWeight.Medium)
        Text(text = displayLabel, color = themeConfig.content.copy(alpha = 0.8f), fontSize = 10.sp, fontWeight = FontWeight.Medium)
    }
}
