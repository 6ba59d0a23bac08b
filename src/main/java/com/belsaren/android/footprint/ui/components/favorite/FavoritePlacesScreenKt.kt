/*
 * Shows the favorite places held by FavoritePlaceManager as a list inside a card, with a header
 * toggle that switches between browsing and a manage mode for deleting entries. The screen
 * collects the manager's favoritePlaces flow as Compose state and builds one FavoritePlaceItem per
 * entry from it. Deletions go through removeFavoritePlace, which saves a filtered copy back to the
 * manager; the list on screen is always read from the collected flow, never kept locally.
 * Navigation is left to the caller through the back, add and edit callbacks.
 */
package com.belsaren.android.footprint.ui.components.favorite

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.model.FavoritePlace
import com.belsaren.android.footprint.spacerHeight
import com.belsaren.android.footprint.ui.components.BottomCloseButton
import com.belsaren.android.footprint.Manager.FavoritePlaceManager
import theme.PrimaryColor

@Composable
fun FavoritePlaceItem(
    place: FavoritePlace,
    isManageMode: Boolean,
    onClick: () -> Unit,
    onDelete: () -> Unit
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() }
    ) {

        // Manage mode swaps the leading dot and its 16 dp spacer for a red delete button, so the
        // name shifts slightly between the two modes.
        if (isManageMode) {
            IconButton(onClick = onDelete) {
                Icon(
                    imageVector = Icons.Default.CheckCircle,
                    contentDescription = "Remove",
                    tint = Color.Red
                )
            }
        } else {
            Box(
                modifier = Modifier
                    .size(8.dp)
                    .background(PrimaryColor, CircleShape)
            )
            Spacer(Modifier.width(16.dp))
        }

        // weight(1f) gives the name all the width left after the leading icon or dot.
        Text(
            text = place.name,
            color = Color.White,
            fontSize = 16.sp,
            modifier = Modifier.weight(1f)
        )
    }
}


@Composable
fun FavoritePlacesScreen(
    onBackClick: () -> Unit,
    onAddClick: () -> Unit,
    onEditClick: (FavoritePlace) -> Unit
) {
    val context = LocalContext.current
    // remember keeps one manager reference across recompositions instead of calling getInstance on
    // every pass.
    val manager = remember { FavoritePlaceManager.getInstance(context) }
    // collectAsState starts from the flow's current value and recomposes the screen each time the
    // manager publishes a new list.
    val favoritePlaces by manager.favoritePlaces.collectAsState()
    val showOnMap by manager.showOnMap.collectAsState()
    // Held with remember rather than rememberSaveable, so manage mode starts off again whenever
    // this screen re-enters composition.
    var isManageMode by remember { mutableStateOf(false) }


    Box(
        modifier = Modifier.fillMaxSize().background(Color(0xFF0F1419))
    ) {
        Column(
            modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)
        ) {
            spacerHeight(50f, Modifier)
            Box(modifier = Modifier.fillMaxWidth().padding(top = 16.dp, bottom = 16.dp)) {
                Text(
                    text = stringResource(R.string.fav_places_title),
                    color = PrimaryColor,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.align(Alignment.Center)
                )
                // This header label is the only switch for manage mode and shows the action its
                // next tap will take.
                Text(
                    text = if (isManageMode) stringResource(R.string.action_done) else stringResource(R.string.action_edit),
                    color = PrimaryColor,
                    fontSize = 16.sp,
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .clickable { isManageMode = !isManageMode }
                )
            }

            Text(
                text = stringResource(R.string.fav_places_desc),
                color = PrimaryColor,
                fontSize = 14.sp,
                modifier = Modifier.padding(vertical = 8.dp),
                lineHeight = 20.sp
            )

            androidx.compose.material3.Card(
                modifier = Modifier.fillMaxWidth(),
                shape = androidx.compose.foundation.shape.RoundedCornerShape(12.dp),
                colors = androidx.compose.material3.CardDefaults.cardColors(
                    containerColor = Color(0xFF070A0F)
                )
            ) {
                Column(
                    modifier = Modifier.padding(16.dp)
                ) {
                    if (favoritePlaces.isNotEmpty()) {
                        favoritePlaces.forEachIndexed { index, place ->
                            FavoritePlaceItem(
                                place = place,
                                isManageMode = isManageMode,
                                onClick = {
                                    if (isManageMode) {
                                        // In manage mode a tap anywhere on the row deletes the
                                        // place, exactly as the red icon does, so no edit callback
                                        // fires there.
                                        removeFavoritePlace(manager, place.id)
                                    } else {
                                        onEditClick(place)
                                    }
                                },
                                onDelete = {
                                    removeFavoritePlace(manager, place.id)
                                }
                            )
                            // Dividers go only between items: with 3 places, dividers follow
                            // indexes 0 and 1 but not 2.
                            if (index < favoritePlaces.size - 1) {
                                androidx.compose.material3.HorizontalDivider(
                                    color = Color(0xFF3A2AAA),
                                    thickness = 1.dp,
                                    modifier = Modifier.padding(vertical = 8.dp)
                                )
                            }
                        }
                    }
                    // This divider is drawn even when the list is empty, so it always separates
                    // the list area from the add row.
                    androidx.compose.material3.HorizontalDivider(
                        color = Color(0xFF3A2AAA),
                        thickness = 1.dp,
                        modifier = Modifier.padding(vertical = 8.dp)
                    )
                    
                    // At most five places: the add row is offered only below that, outside manage mode.
                    if (favoritePlaces.size < 5 && !isManageMode) Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onAddClick() }
                            .padding(vertical = 12.dp)
                    ) {
                        Text(
                            text = "+",
                            color = PrimaryColor,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(modifier = Modifier.width(12.dp))
                        Text(
                            text = "Add Favorite Place",
                            color = PrimaryColor,
                            fontSize = 16.sp
                        )
                    }
                }
            }
        }
        // Drawn after the Column inside the outer Box, so the close button sits on top of the list
        // content at the bottom edge.
        BottomCloseButton(modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 50.dp), text = stringResource(R.string.btn_close), onClick = onBackClick)
    }
}

/** Saves a copy of the manager's list without the place of this id. */
private fun removeFavoritePlace(manager: FavoritePlaceManager, id: String) {
    // filter drops every entry with this id, so duplicate ids all disappear; an unknown id saves
    // an unchanged copy.
    manager.savePlaces(ArrayList(manager.favoritePlaces.value.filter { it.id != id }))
}
