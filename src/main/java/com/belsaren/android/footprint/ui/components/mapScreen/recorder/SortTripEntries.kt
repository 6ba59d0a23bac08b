package com.belsaren.android.footprint.ui.components.mapScreen.recorder

import com.belsaren.android.footprint.ui.components.mapScreen.TripEntry

/** Returns entries ordered by their start time in seconds. */
internal fun List<TripEntry>.sortedByStartTime()
    : List<TripEntry> =
    sortedBy { entry ->
        when (entry) {
            is TripEntry.Stay -> entry.point.enterSec
            is TripEntry.Move -> entry.startSec
        }
    }
