/*
 * Draws the favorite places card in Compose, with one FavoritePlaceItem for each place in the
 * favoritePlaces state and an add entry below them. A row forwards taps to onEditClick and
 * deletions to removePlace, which rewrites the manager's stored list. The add entry calls
 * onAddClick through runAction. The list and the edit flag are read from State objects inside the
 * composable, so changing them recomposes the card.
 */
package com.belsaren.android.footprint.ui.components.favorite

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.Manager.FavoritePlaceManager
import com.belsaren.android.footprint.Manager.IdMatchingLambda
import com.belsaren.android.footprint.model.FavoritePlace
import com.belsaren.android.footprint.spacerHeight

class FavoritePlacesListContent(
    private val onAddClick: () -> Unit,
    private val favoritePlaces: State<List<FavoritePlace>>,
    private val onEditClick: (FavoritePlace) -> Unit,
    private val manager: FavoritePlaceManager,
    private val isEditMode: MutableState<Boolean>
) {
    /**
     * The ColumnScope argument is not used; the content goes into a new padded Column of its own.
     */
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Every place gets a 12-unit spacer after it, including the last one. Taps open the
            // editor only while isEditMode is false.
            favoritePlaces.value.forEach { place ->
                FavoritePlaceItem(
                    place = place,
                    isManageMode = isEditMode.value,
                    onClick = { if (!isEditMode.value) onEditClick(place) },
                    onDelete = { removePlace(manager, place) }
                )
                spacerHeight(12f, Modifier)
            }

            // The add entry is offered only below five places and outside edit mode
            if (favoritePlaces.value.size < 5 && !isEditMode.value) {
                // For example, with four places and edit mode off, the add entry shows; a fifth
                // saved place, or turning edit mode on, hides it.
                androidx.compose.foundation.layout.Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp)
                        .clickable(onClick = { runAction(onAddClick) }),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(R.string.fav_places_add),
                        color = Color.Gray,
                        fontSize = 16.sp
                    )
                }
            }
        }
    }
}

    /**
     * Copies the manager's current list, not the favoritePlaces state given to the card, so the
     * delete acts on whatever the manager holds when the user taps.
     */
    private fun removePlace(manager: FavoritePlaceManager, place: FavoritePlace) {
        var mutablePlaces: MutableList<FavoritePlace> = ArrayList<FavoritePlace>(manager.favoritePlaces.value)
        // Drops each entry for which the IdMatchingLambda made from the tapped place's id and 1
        // returns true; a false or null result keeps the entry.
        mutablePlaces.removeAll { IdMatchingLambda(place.id, 1)(it) == true }
        // Saves a new ArrayList copy of the edited list.
        manager.savePlaces(ArrayList(mutablePlaces))
    }

private fun runAction(onAddClick: () -> Unit) {
    onAddClick()
}
