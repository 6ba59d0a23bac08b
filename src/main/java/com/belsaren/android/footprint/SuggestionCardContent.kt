/*
 * Shows the end-station suggestion card only while at least one suggestion exists. It passes all
 * five states unchanged to SuggestionCardBody, which draws the rows and handles taps.
 */
package com.belsaren.android.footprint

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.belsaren.android.footprint.Manager.TrainImportManager.StationSuggestion
import com.tencent.tencentmap.mapsdk.maps.model.LatLng

@Composable
fun SuggestionCardContent(
    endSuggestions: MutableState<List<StationSuggestion>>,
    focusManager: FocusManager,
    endStation: MutableState<String>,
    endLatLng: MutableState<LatLng?>,
    activeMenu: MutableState<String?>,
) {
    // With an empty list nothing is composed, so the card disappears as soon as the caller clears
    // endSuggestions.
    if (endSuggestions.value.isNotEmpty()) {
        // The card spans 90% of the parent width and stops growing at 240 dp tall. Beyond that
        // height, the body's LazyColumn scrolls.
        Card(
            modifier = Modifier
                .fillMaxWidth(0.9f)
                .heightIn(max = 240.dp),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = Color(0xFF2C2C2C)),
            elevation = CardDefaults.cardElevation(defaultElevation = 8.dp),
        ) {
            SuggestionCardBody(
                endSuggestions = endSuggestions,
                focusManager = focusManager,
                endStation = endStation,
                endLatLng = endLatLng,
                activeMenu = activeMenu,
            )
        }
    }
}
