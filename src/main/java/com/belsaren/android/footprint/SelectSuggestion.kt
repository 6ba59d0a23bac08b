/*
 * Click callback that commits a chosen station suggestion by copying its name and coordinates into
 * the end-station state, closing the open menu and dropping focus.
 */
package com.belsaren.android.footprint

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

import com.belsaren.android.footprint.Manager.TrainImportManager.StationSuggestion
import com.tencent.tencentmap.mapsdk.maps.model.LatLng

class SelectSuggestion(private val selection: StationSuggestion, private val focusManager: FocusManager, private val endStation: MutableState<String>, private val endLatLng: MutableState<LatLng?>, private val activeMenu: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        this.endStation.value = selection.name
        // Setting a non-null coordinate stops fetchEndSuggestions from querying again for this
        // text.
        this.endLatLng.value = LatLng(selection.lat, selection.lng)
        this.activeMenu.value = null
        focusManager.clearFocus()
    }
}
