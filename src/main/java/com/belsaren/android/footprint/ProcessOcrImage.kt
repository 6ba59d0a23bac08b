/*
 * Applies a train-ticket OCR result to the station form. It closes any open menu and clears focus.
 * For each recognised station, it writes the raw text and then replaces it with the first
 * suggestion's name and coordinates when suggestions exist. Finally it clears the loading flag and
 * shows a success toast.
 */
package com.belsaren.android.footprint

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import com.belsaren.android.footprint.Manager.TrainImportManager
import com.belsaren.android.footprint.Manager.TrainOCRResult
import com.tencent.tencentmap.mapsdk.maps.model.LatLng

internal suspend fun processOCRImage(
    focusManager: FocusManager,
    result: TrainOCRResult,
    context: Context,
    activeMenu: MutableState<String?>,
    startStation: MutableState<String>,
    startLatLng: MutableState<LatLng?>,
    endStation: MutableState<String>,
    endLatLng: MutableState<LatLng?>,
    isLoading: MutableState<Boolean>
    ) {
    activeMenu.value = null
    focusManager.clearFocus()

    // A null station from OCR skips this block, leaving the existing text and coordinates
    // unchanged.
    result.startStation?.let {
        startStation.value = it
        // Coordinates are cleared first, so when no suggestion is found the new name is never
        // paired with the previous station's location.
        startLatLng.value = null
        val suggestions = TrainImportManager.getStationSuggestions(context, it)
        if (suggestions.isNotEmpty()) {
            val first = suggestions.first()
            startStation.value = first.name
            startLatLng.value = LatLng(first.lat, first.lng)
        }
    }
    result.endStation?.let {
        endStation.value = it
        endLatLng.value = null
        val suggestions = TrainImportManager.getStationSuggestions(context, it)
        if (suggestions.isNotEmpty()) {
            val first = suggestions.first()
            endStation.value = first.name
            endLatLng.value = LatLng(first.lat, first.lng)
        }
    }

    // Loading is cleared only after both lookups finish. The toast reports success even when
    // neither station was recognised.
    isLoading.value = false
    Toast.makeText(
        context,
        context.getString(R.string.train_ocr_success),
        Toast.LENGTH_SHORT
    ).show()
}
