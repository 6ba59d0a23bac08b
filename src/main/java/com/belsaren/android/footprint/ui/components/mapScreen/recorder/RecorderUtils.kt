/*
 * Holds formatting and lookup helpers for the recorder panel: clock times, distances, and an icon
 * and a localized label for each transport mode. Both when expressions list every TransportMode
 * without an else branch. Adding a mode therefore fails compilation until both are updated.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DirectionsBike
import androidx.compose.material.icons.filled.DirectionsBoat
import androidx.compose.material.icons.filled.DirectionsBus
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.DirectionsSubway
import androidx.compose.material.icons.filled.DirectionsWalk
import androidx.compose.material.icons.filled.Flight
import androidx.compose.material.icons.filled.HelpOutline
import androidx.compose.material.icons.filled.Train
import androidx.compose.material.icons.filled.Tram
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.ui.components.mapScreen.TransportMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Seconds are multiplied by 1000 because Date takes milliseconds. The 24-hour text uses the
 * device's default time zone, so 0 reads 00:00 only under UTC. A new formatter is built on every
 * call.
 */
internal fun formatTime(epochSeconds: Long): String = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(epochSeconds * 1000))

/**
 * At 1000 m or more it shows kilometres to one decimal, with a dot forced by Locale.US, so 1234.0
 * becomes "1.2" plus kmSuffix. Below that it truncates to whole metres, so 999.9 shows 999.
 * Suffixes are appended with no space.
 */
internal fun formatDistance(meters: Double, kmSuffix: String, mSuffix: String): String =
    if (meters >= 1000) "%.1f%s".format(Locale.US, meters / 1000, kmSuffix) else "${meters.toInt()}${mSuffix}"

/**
 * TRAIN and TRAIN_REGULAR get different icons, with TRAIN_REGULAR drawn as a tram.
 */
internal fun transportModeIcon(mode: TransportMode): ImageVector = when (mode) {
    TransportMode.WALKING -> Icons.Default.DirectionsWalk
    TransportMode.CYCLING -> Icons.Default.DirectionsBike
    TransportMode.DRIVING -> Icons.Default.DirectionsCar
    TransportMode.TRAIN -> Icons.Default.Train
    TransportMode.PLANE -> Icons.Default.Flight
    TransportMode.BUS -> Icons.Default.DirectionsBus
    TransportMode.SUBWAY -> Icons.Default.DirectionsSubway
    TransportMode.TRAIN_REGULAR -> Icons.Default.Tram
    TransportMode.BOAT -> Icons.Default.DirectionsBoat
    TransportMode.UNKNOWN -> Icons.Default.HelpOutline
}

/**
 * Unlike transportModeIcon, this must be called from composition, because stringResource reads the
 * current resources; the labels therefore follow the device language.
 */
@Composable
internal fun transportModeLabel(mode: TransportMode): String = when (mode) {
    TransportMode.WALKING -> stringResource(R.string.transport_walking)
    TransportMode.CYCLING -> stringResource(R.string.transport_cycling)
    TransportMode.DRIVING -> stringResource(R.string.transport_driving)
    TransportMode.TRAIN -> stringResource(R.string.transport_train)
    TransportMode.PLANE -> stringResource(R.string.transport_plane)
    TransportMode.BUS -> stringResource(R.string.transport_bus)
    TransportMode.SUBWAY -> stringResource(R.string.transport_subway)
    TransportMode.TRAIN_REGULAR -> stringResource(R.string.transport_train_regular)
    TransportMode.BOAT -> stringResource(R.string.transport_boat)
    TransportMode.UNKNOWN -> stringResource(R.string.transport_unknown)
}
