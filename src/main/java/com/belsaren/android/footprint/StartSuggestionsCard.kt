/*
 * Shows the start-station suggestions in a dark, raised, rounded card while the list has entries.
 * The start-station states, the menu state and the focus manager go to SuggestionListContent,
 * which builds the card's rows.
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
fun StartSuggestionsCard(startSuggestions: MutableState<List<StationSuggestion>>, focusManager: FocusManager, startStation: MutableState<String>, startLatLng: MutableState<LatLng?>, activeMenu: MutableState<String?>) {
    // An empty list renders nothing, so clearing the suggestions hides the card.
    if (startSuggestions.value.isNotEmpty()) {
        // The card is 90% of the available width and grows with its rows up to 240dp tall.
        val modifier = Modifier
            .fillMaxWidth(0.9f)
            .heightIn(max = 240.dp)
        val colors = CardDefaults.cardColors(containerColor = Color(0xFF2C2C2C))
        val elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
        val shape = RoundedCornerShape(12.dp)
        Card(
            modifier = modifier,
            shape = shape,
            colors = colors,
            elevation = elevation,
            border = null
        ) {
            // SuggestionListContent returns a function, which is applied at once to the card's
            // content scope (this), so the list is composed inside the card.
            SuggestionListContent(
                focusManager,
                startSuggestions,
                startStation,
                startLatLng,
                activeMenu
            )(this)
        }
    }
}
