/*
 * Runs loadPhotoCities on the IO dispatcher so the photo query stays off the main thread, while
 * the state write inside it still moves to Main.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import geo.TrackPoint

suspend fun loadPhotoCitiesInBackground(context: Context, photoCities : MutableState<List<TrackPoint>>) = withContext(Dispatchers.IO){
    loadPhotoCities(context, photoCities)
}
