/*
 * Draws a 24-hour timeline bar for one day of a trip. It has a summary line, a capsule showing the
 * selected time and what was happening then, a track the user can tap or drag, and hour labels
 * underneath. A single float state, progress, holds the selected fraction of the day. Gestures
 * write it, and the marker line, capsule offset, capsule text and thumb all read it. The selected
 * instant is dayStartSec plus progress times 86400 seconds, and it is matched against the entries'
 * inclusive time ranges.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.clipRounded
import com.belsaren.android.footprint.spacerHeight
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.ui.components.mapScreen.TransportMode
import com.belsaren.android.footprint.ui.components.mapScreen.TripEntry
import com.belsaren.android.footprint.ui.components.mapScreen.TripEntry.Move
import com.belsaren.android.footprint.ui.components.mapScreen.TripEntry.Stay
import theme.ThemeColors
import theme.ThemeConfig
import java.util.Locale

/**
 * progressInit sets the starting selection, while distanceKm, stayHours, placeHours and count feed
 * only the summary line above the track.
 */
@Composable
fun StayDurationEvaluationBar(
    entries: List<TripEntry>,
    dayStartSec: Long,
    progressInit: Float,
    count: Int,
    distanceKm: Double,
    durationHours: Double,
    stayHours: Double,
    placeHours: Double,
    theme: ThemeConfig,
    modifier: Modifier
) {
    // rememberSaveable keeps the user's selection across configuration changes. The LaunchedEffect
    // keyed on progressInit overwrites it whenever the caller passes a new value, so caller and
    // gestures steer the same state.
    val progress = rememberSaveable { mutableFloatStateOf(progressInit) }
    LaunchedEffect(progressInit) {
        progress.floatValue = progressInit
    }
    
    // Localized names for each TransportMode, rebuilt on every recomposition because
    // stringResource has to be read during composition; the map is also one of the remember keys
    // below.
    val transportModes = mapOf(
        TransportMode.WALKING to stringResource(R.string.transport_walking),
        TransportMode.CYCLING to stringResource(R.string.transport_cycling),
        TransportMode.DRIVING to stringResource(R.string.transport_driving),
        TransportMode.TRAIN to stringResource(R.string.transport_train),
        TransportMode.PLANE to stringResource(R.string.transport_plane),
        TransportMode.BUS to stringResource(R.string.transport_bus),
        TransportMode.SUBWAY to stringResource(R.string.transport_subway),
        TransportMode.TRAIN_REGULAR to stringResource(R.string.transport_train_regular),
        TransportMode.BOAT to stringResource(R.string.transport_boat),
        TransportMode.UNKNOWN to stringResource(R.string.transport_unknown)
    )
    
    val locating = stringResource(R.string.recorder_locating)
    val undefined = stringResource(R.string.recorder_empty)
    
    val unitKm = stringResource(R.string.recorder_unit_km_suffix)
    val unitM = stringResource(R.string.recorder_unit_m_suffix)
    
    val strTravel = stringResource(R.string.recorder_travel)
    val strStay = stringResource(R.string.recorder_stay)
    val unitH = stringResource(R.string.recorder_unit_h)
    
    val progressNow: Float = progress.floatValue
    // "time | activity" text for the position currently selected on the timeline
    val currentLabel = remember(progressNow, entries, dayStartSec, unitKm, unitM, transportModes) {
        // Progress 0.5 gives dayStartSec + 43200, which is noon of that day; the progressNow key
        // makes this label recompute whenever the selection moves.
        val currentTimeSec = dayStartSec + (progress.floatValue * 86400).toLong()
        val currentTime = formatTime(currentTimeSec)

        // find returns the first entry whose range contains the time, with both ends inclusive. If
        // one entry ends exactly when the next starts, the entry earlier in the list wins.
        val activity: String =
            when (
                val entry =
                    entries.find { entry ->
                        when (entry) {
                            is Stay -> {
                                currentTimeSec >= (entry.point.enterSec) &&
                                        currentTimeSec <= (entry.point.leaveSec)
                            }
                            is Move -> {
                                currentTimeSec >= (entry.startSec) &&
                                        currentTimeSec <= (entry.endSec)
                            }
                        }
                    }
            ) {
                is Stay -> {
                    // A stay with an empty address shows the locating text instead.
                    entry.point.address.takeIf { it.isNotEmpty() } ?: locating
                }
                is Move -> {
                    // Falls back to the UNKNOWN name, and then to an empty string, when a mode has
                    // no entry in the map.
                    val modeName = transportModes[entry.transportMode]
                        ?: transportModes[TransportMode.UNKNOWN]
                        ?: ""
                    val distText = formatDistance(entry.distanceM, unitKm, unitM)
                    "$modeName · $distText"
                }
                // No entry covers the time, for example in a gap or outside the recorded entries,
                // so the empty-state text is shown.
                null -> undefined
            }

        "$currentTime | $activity"
    }
    
    val formattedDuration =
        buildAnnotatedString {
            // distanceKm is divided by 1000 and printed to one decimal in the default locale. For
            // example, 12345.0 becomes "12.3", or "12,3" in locales that use a decimal comma, and
            // unitKm follows it.
            val distStr =
                String.format(
                    Locale.getDefault(),
                    "%.1f",
                    distanceKm / 1000.0
                )
            withStyle(
                style = SpanStyle(fontWeight = FontWeight.Bold, color = Color(0xFF2DC179))
            ) { append(distStr) }
            append("$unitKm · ")

            // The segment labelled strTravel prints stayHours, and the segment labelled strStay
            // below prints placeHours; each is shown to one decimal with unitH appended directly.
            val durText =
                String.format(
                    Locale.getDefault(),
                    "%.1f",
                    stayHours
                )
            withStyle(
                style = SpanStyle(fontWeight = FontWeight.Bold, color = Color(0xFF3897F1))
            ) { append("$strTravel $durText$unitH") }
            append(" · ")

            val stayRounded =
                String.format(
                    Locale.getDefault(),
                    "%.1f",
                    placeHours
                )
            // This purple is the same colour the thumb uses when the selection falls on a stay.
            withStyle(
                style = SpanStyle(
                    fontWeight = FontWeight.Bold, 
                    color = Color(0xFFA873F2)
                )
            ) { append("$strStay $stayRounded$unitH") }
            append(" · ")

            withStyle(
                style = SpanStyle(fontWeight = FontWeight.Bold, color = Color(0xFFF7D121))
            ) { append(count.toString()) }
            // count is printed as a plain integer followed by the place unit string.
            append(" ${stringResource(R.string.recorder_unit_place)}")
        }
    
    Column(
        modifier = modifier.fillMaxWidth().padding(vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Summary line and current position capsule
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp)
                .height(46.dp)
        ) {
            // The marker x is clamped, so a progress outside 0..1 still draws at the nearest edge
            // of the 46 dp box.
            Canvas(
                modifier = Modifier.fillMaxSize()
            ) {
                // Marker at the selected position
                val markerX = progress.floatValue.coerceIn(0f, 1f) * size.width
                drawLine(
                    color = ThemeColors.accent,
                    start = Offset(markerX, 0f),
                    end = Offset(markerX, size.height),
                    strokeWidth = 2.dp.toPx()
                )
            }
            // The summary is anchored to the top-left, drawn at 45% alpha over the marker line.
            Text(
                text = formattedDuration,
                color = theme.textColor.copy(alpha = 0.45f),
                fontSize = 10.sp,
                textAlign = TextAlign.End,
                modifier = Modifier.align(Alignment.TopStart).padding(top = 2.dp)
            )
            
            // Capsule showing the selected time and what happened then
            Box(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .graphicsLayer {
                        // Shifts the top-centered capsule by (progress − 0.5) times the layer
                        // size, so progress 0.5 leaves it centered; inside graphicsLayer, size is
                        // the capsule layer's own size.
                        translationX = (progress.floatValue - 0.5f) * size.width
                    }
                    .clipRounded(16f)
                    .background(color = ThemeColors.accent)
                    .padding(horizontal = 12.dp, vertical = 5.dp)
            ) {
                // maxLines = 1 keeps the capsule a single line high whatever the label length.
                Text(
                    text = currentLabel,
                    color = Color.White,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.ExtraBold,
                    maxLines = 1
                )
            }
        }
            
        Spacer(modifier = Modifier.height(2.dp))
            
        // Interactive timeline track: tap or drag to pick a time of day
        val trackPadding = 8.dp
        val thumbHeight = 14.dp
        // Both detectors write the same progress, and their keys restart them when entries or
        // dayStartSec change; size is this Box's measured pixel size after the horizontal padding.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp)
                .pointerInput(entries, dayStartSec) {
                    // A tap jumps straight to the position: tapping at x = 250 on a 1000 px track
                    // sets progress to 0.25.
                    detectTapGestures { offset ->
                        progress.floatValue = (offset.x / size.width).coerceIn(0f, 1f)
                    }
                }
                .pointerInput(entries, dayStartSec) {
                    // A drag moves relative to the current value, since dragAmount is the pixel
                    // delta since the last event. Dragging 50 px on a 1000 px track adds 0.05, and
                    // consuming the change keeps it from being handled again.
                    detectHorizontalDragGestures { change, dragAmount ->
                        change.consume()
                        progress.floatValue =
                            (progress.floatValue + dragAmount / size.width).coerceIn(0f, 1f)
                    }
                }
        ) {
            // The height is 2 × 8 + 14 = 30 dp, taller than the 14 dp canvases, which gives a
            // larger touch area centered on them.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(trackPadding * 2 + thumbHeight),
                contentAlignment = Alignment.Center
            ) {
                // Track with stay and move segments of the day, hour separators and the
                // progress dot, 14 dp tall like the thumb
                Canvas(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(thumbHeight),
                    onDraw = TimelineCanvasFunction(theme, entries, dayStartSec, progress)
                )

                // Thumb at the selected position
                Canvas(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(thumbHeight)
                ) {
                    // Uses the same clamped mapping as the marker line; both canvases span the
                    // full width inside the same 4 dp padding, so the thumb lines up under the
                    // marker.
                    val thumbX = progress.floatValue.coerceIn(0f, 1f) * size.width
                    val selectedSec = dayStartSec + (progress.floatValue * 86400).toLong()
                    // Only Stay ranges are checked, inclusive at both ends, so during moves and
                    // gaps the thumb uses the theme text colour.
                    val onStay = entries.any {
                        it is Stay && selectedSec >= it.point.enterSec && selectedSec <= it.point.leaveSec
                    }
                    // The radius is half the 14 dp canvas height, giving a 14 dp circle centered
                    // vertically on the track.
                    drawCircle(
                        color = if (onStay) Color(0xFFA873F2) else theme.textColor,
                        radius = size.height / 2,
                        center = Offset(thumbX, size.height / 2)
                    )
                }
            }
        }
                
        spacerHeight(10f, Modifier)

        // Hour labels under the track
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // SpaceBetween spreads the five labels from edge to edge, and 00:00 appears at both
            // ends to mark the start and end of the day.
            LabelText("00:00", theme = theme)
            LabelText("06:00", theme = theme)
            LabelText("12:00", theme = theme)
            LabelText("18:00", theme = theme)
            LabelText("00:00", theme = theme)
        }
    }
}

/**
 * Draws one hour label as bold 10 sp text at 35% of the theme text colour's alpha.
 */
@Composable
fun LabelText(text: String, theme: ThemeConfig) {
    Text(
        text = text,
        color = theme.textColor.copy(alpha = 0.35f),
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 0.5.sp
    )
}
