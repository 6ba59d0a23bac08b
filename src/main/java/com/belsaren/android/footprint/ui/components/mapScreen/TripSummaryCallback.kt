/*
 * Serves two Compose callbacks, chosen by which public constructor is used: the order (state,
 * context) gives kind 0, and (context, state) gives kind 1. Kind 0 turns a tapped move into a
 * localized summary line of transport mode, distance and duration, and resets some map gesture
 * state. Kind 1 runs as a DisposableEffect body. It forces portrait when the screen is locked and
 * expanded, then returns a disposable that is given the orientation seen before.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import androidx.compose.runtime.DisposableEffectScope
import com.belsaren.android.footprint.R
import app.mapscreen.MapScreenState
import java.util.Locale

class TripSummaryCallback private constructor(
    val kind: Int,
    val context: Context,
    val viewModel: MapScreenState
) : (Any?) -> Any? {

    constructor(viewModel: MapScreenState, context: Context) : this(0, context, viewModel)

    constructor(context: Context, viewModel: MapScreenState) : this(1, context, viewModel)

    override fun invoke(param: Any?): Any? {
        if (kind == 0) {
            val move: TripEntry.Move = param as TripEntry.Move
            viewModel.lastTapTime.value = 0
            viewModel.dragDistance.value = 0.0
            viewModel.centerLon.value = 0.0
            // The segment id comes from the move's start seconds, e.g. start 3600 gives
            // segment_3600.
            viewModel.selectedSegmentId.value = "segment_" + move.startSec

            val distance = move.distanceM
            // Distances of 1000 m or more show one decimal in km, e.g. 1530.0 gives 1.5 km.
            // Shorter ones are truncated to whole metres, so 850.7 gives 850 m. Locale.US keeps
            // the decimal point fixed.
            val distanceStr = if (distance >= 1000.0) {
                String.format(Locale.US, "%.1f km", distance / 1000.0)
            } else {
                (distance.toInt()).toString() + " m"
            }

            val duration = move.durationSec
            val hours = duration / 3600L
            val minutes = (duration % 3600L) / 60L
            // Example: 3720 s gives 1 hour and 2 minutes, both shown; 3600 s shows hours only; 45
            // s uses the less-than-a-minute text; 150 s shows 2 minutes.
            val durationStr = if (hours > 0L && minutes > 0L) {
                "$hours${context.getString(R.string.recorder_unit_hour)} $minutes${context.getString(R.string.recorder_unit_minute)}"
            } else if (hours > 0L) {
                hours.toString() + context.getString(R.string.recorder_unit_hour)
            } else if (duration < 60L) {
                context.getString(R.string.recorder_less_than_minute)
            } else {
                minutes.toString() + context.getString(R.string.recorder_unit_minute)
            }

            val transportResId = when (move.transportMode) {
                TransportMode.UNKNOWN -> R.string.transport_unknown
                TransportMode.WALKING -> R.string.transport_walking
                TransportMode.CYCLING -> R.string.transport_cycling
                TransportMode.DRIVING -> R.string.transport_driving
                TransportMode.TRAIN -> R.string.transport_train
                TransportMode.PLANE -> R.string.transport_plane
                TransportMode.BUS -> R.string.transport_bus
                TransportMode.SUBWAY -> R.string.transport_subway
                TransportMode.TRAIN_REGULAR -> R.string.transport_train_regular
                TransportMode.BOAT -> R.string.transport_boat
            }
            val transportModeName = context.getString(transportResId)

            val summary = "$transportModeName · $distanceStr · $durationStr"
            viewModel.statusMessage.value = summary
            return Unit
        }

        param as DisposableEffectScope
        val activity = context as? Activity
        // Falls back to unspecified when the context is not an Activity, and in that case no
        // orientation is changed.
        val previousOrientation = activity?.requestedOrientation ?: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        if (viewModel.locked.value && viewModel.expanded.value && activity != null) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        return OrientationRestoreDisposable(viewModel, activity, previousOrientation)
    }
}
