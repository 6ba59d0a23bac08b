/*
 * Lists start-station suggestions in a lazy column, one tappable row per entry showing the name
 * and, when present, the address, with a thin divider below. A tap copies the entry's name and
 * coordinates into the shared station and position states, sets the active menu state to null and
 * clears focus. All of those states are owned by the caller and are changed here only when a row
 * is selected.
 */
package com.belsaren.android.footprint

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.Manager.TrainImportManager.StationSuggestion
import com.tencent.tencentmap.mapsdk.maps.model.LatLng

/**
 * The caller owns every constructor value; this class only reads the suggestions and writes the
 * station, position and menu states.
 */
class SuggestionListContent(
    private val focusManager: FocusManager,
    private val startSuggestions: MutableState<List<StationSuggestion>>,
    private val startStation: MutableState<String>,
    private val startLatLng: MutableState<LatLng?>,
    private val activeMenu: MutableState<String?>
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            populateSuggestions(
                startSuggestions,
                focusManager,
                startStation,
                startLatLng,
                activeMenu,
                this
            )
        }
    }

    private fun populateSuggestions(
        startSuggestions: MutableState<List<StationSuggestion>>,
        focusManager: FocusManager,
        startStation: MutableState<String>,
        startLatLng: MutableState<LatLng?>,
        activeMenu: MutableState<String?>,
        lazyColumnScope: LazyListScope
    ) {
        // The list is read once so every row built in this pass comes from the same list; an empty
        // list yields no rows.
        val snapshot = startSuggestions.value
        lazyColumnScope.items(snapshot) {
            suggestion: StationSuggestion ->
            val alignment = Alignment.Start
            val arrangement = Arrangement.Top
            Column(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .clickable {
                            // Name and coordinates are written together so the station text and
                            // its position stay matched; for example a suggestion with lat 31.2
                            // and lng 121.4 becomes LatLng(31.2, 121.4).
                            startStation.value = suggestion.name
                            startLatLng.value = LatLng(suggestion.lat, suggestion.lng)
                            activeMenu.value = null
                            focusManager.clearFocus()
                        }
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = arrangement,
                horizontalAlignment = alignment
            ) {
                Text(
                    text = suggestion.name,
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
                // Rows without an address skip both the spacer and the second line, so they are
                // shorter than rows with one.
                if (suggestion.address.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(2.dp))
                    Text(
                        text = suggestion.address,
                        color = Color.White.copy(alpha = 0.5f),
                        fontSize = 12.sp
                    )
                }
            }
            // The 0.5 dp divider is emitted after every row, the last one included.
            Box(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .height(0.5.dp)
                        .background(Color.White.copy(alpha = 0.1f))
            )
        }
    }
}
