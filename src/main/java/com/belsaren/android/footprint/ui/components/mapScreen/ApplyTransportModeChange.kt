package com.belsaren.android.footprint.ui.components.mapScreen

import android.content.Context
import com.belsaren.android.footprint.Manager.RealmModelManager

/**
 * The mode is stored by enum ordinal, so reordering TransportMode changes the meaning of saved
 * values.
 */
internal suspend fun applyTransportModeChange(context: Context, moveEntry: TripEntry.Move, newMode: TransportMode) {
    RealmModelManager.getInstance(context).updateTransportModeInRange(moveEntry.startSec, moveEntry.endSec, newMode.ordinal)
}
