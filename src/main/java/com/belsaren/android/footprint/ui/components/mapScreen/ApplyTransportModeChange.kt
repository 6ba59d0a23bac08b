package com.belsaren.android.footprint.ui.components.mapScreen

import android.content.Context
import com.belsaren.android.footprint.Manager.RealmModelManager
// the extension also rewrites today's day file (the timeline reads today from it); the member of the same name only updates Realm
import com.belsaren.android.footprint.Manager.updateTransportModeInRange as updateTransportModeInRangeAndDayFile

/**
 * The mode is stored by enum ordinal, so reordering TransportMode changes the meaning of saved
 * values.
 */
internal suspend fun applyTransportModeChange(context: Context, moveEntry: TripEntry.Move, newMode: TransportMode) {
    RealmModelManager.getInstance(context).updateTransportModeInRangeAndDayFile(moveEntry.startSec, moveEntry.endSec, newMode.ordinal)
}
