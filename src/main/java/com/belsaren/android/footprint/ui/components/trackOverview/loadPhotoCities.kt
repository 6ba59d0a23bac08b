/*
 * Loads all photo points through RealmModelManager and writes their coordinates into a Compose
 * state as TrackPoints.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import android.content.Context
import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.Manager.RealmModelManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import geo.TrackPoint

suspend fun loadPhotoCities(context: Context, photoCities : MutableState<List<TrackPoint>>){
    // The query runs on the caller's dispatcher; only the state write below switches to Main.
    RealmModelManager.getInstance(context).getAllPhotoPointsSimple().let { photos ->
        withContext(Dispatchers.Main) {
            photoCities.value = photos.map { TrackPoint(it.longitude, it.latitude) }
        }
    }
}
