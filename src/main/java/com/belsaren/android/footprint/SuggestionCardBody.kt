/*
 * Draws the scrollable body of the end-station suggestion card: one tappable row per
 * StationSuggestion, each followed by a divider. All state is owned by the caller, since rows only
 * read endSuggestions and write endStation, endLatLng and activeMenu. The ColumnScope receiver
 * lets it be called directly inside a Card's content lambda.
 */
package com.belsaren.android.footprint

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belsaren.android.footprint.Manager.TrainImportManager.StationSuggestion
import com.tencent.tencentmap.mapsdk.maps.model.LatLng

/**
 * Lists end-station suggestions. Tapping a row copies its name and coordinates into the caller's
 * state, then closes the menu (activeMenu null).
 */
@Composable
fun ColumnScope.SuggestionCardBody(
    endSuggestions: MutableState<List<StationSuggestion>>,
    focusManager: FocusManager,
    endStation: MutableState<String>,
    endLatLng: MutableState<LatLng?>,
    activeMenu: MutableState<String?>,
) {
    // fillMaxSize takes whatever height the parent allows. Inside SuggestionCardContent the card
    // is capped at 240 dp, so a longer list scrolls here instead of growing the card.
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        items(endSuggestions.value) { suggestion ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // The clickable modifier comes before padding, so the whole padded row
                        // area responds to a tap, not just the text.
                        focusManager.clearFocus()
                        endStation.value = suggestion.name
                        endLatLng.value = suggestion.latLng
                        // All four writes happen in one click handler, so the caller sees the
                        // name, the coordinates and the closed menu together on the next
                        // recomposition.
                        activeMenu.value = null
                    }
                    .padding(horizontal = 16.dp, vertical = 8.dp),
            ) {
                Text(
                    text = suggestion.name,
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
                // The address line and its 2 dp gap are composed only for a non-empty address, so
                // a name-only row stays compact.
                if (suggestion.address.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(2.dp))
                    Text(
                        text = suggestion.address,
                        color = Color.White.copy(alpha = 0.5f),
                        fontSize = 12.sp,
                    )
                }
            }
            // Thin separator below each suggestion
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(0.5.dp)
                    .background(Color.White.copy(alpha = 0.1f)),
            )
        }
    }
}
