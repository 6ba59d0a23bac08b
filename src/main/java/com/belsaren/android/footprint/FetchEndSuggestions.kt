/*
 * Waits briefly while the user types and then reloads the end-station suggestions, or closes the
 * "end" menu once the field is blank or a coordinate is set. If the calling coroutine is cancelled
 * during the delay, the query never runs.
 */
package com.belsaren.android.footprint

import android.content.Context

import androidx.compose.runtime.MutableState

import com.belsaren.android.footprint.Manager.TrainImportManager
import com.belsaren.android.footprint.Manager.TrainImportManager.StationSuggestion
import com.tencent.tencentmap.mapsdk.maps.model.LatLng

import kotlinx.coroutines.delay

suspend fun fetchEndSuggestions(context: Context, endStation: MutableState<String>, endLatLng: MutableState<LatLng?>, endSuggestions: MutableState<List<StationSuggestion>>, activeMenu: MutableState<String?>) {
    // A non-null endLatLng means a suggestion has already been picked, so no lookup runs.
    if (endStation.value.isNotBlank() && endLatLng.value == null) {
        // Debounce typing before querying suggestions
        delay(300)
        // The text is read after the delay, so the query uses the latest input.
        endSuggestions.value = TrainImportManager.getStationSuggestions(context, endStation.value)
    } else if (activeMenu.value == "end") {
        activeMenu.value = null
    }
}
