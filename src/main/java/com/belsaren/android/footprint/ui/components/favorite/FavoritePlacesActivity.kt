/*
 * Shows a full-screen themed surface that switches between the favourite places list and the place
 * editor, driven by one remembered state value. The list's add and edit callbacks set that state,
 * and closing the editor clears it to return to the list. Back on the list finishes the activity.
 */
package com.belsaren.android.footprint.ui.components.favorite

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.belsaren.android.footprint.BaseActivity
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.belsaren.android.footprint.model.FavoritePlace
import theme.AppTheme

/**
 * My places: the list of favourite places, and the map editor to add or change one.
 */
class FavoritePlacesActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AppTheme(false, false) {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = Color(0xFF0F1419)
                ) {
                    // Going back closes this screen
                    val onBack = remember(this) { { finish() } }
                    // null shows the list; otherwise the editor, for the given place or a new one
                    // (second == null).
                    var editing by remember { mutableStateOf<Pair<Boolean, FavoritePlace?>?>(null) }
                    // The delegated var cannot be smart-cast, so copying it to a local val lets
                    // the null check below narrow it and lets current.second be read directly.
                    val current = editing
                    // This is enabled only while editing, so system back returns to the list from
                    // the editor; on the list it is not intercepted here.
                    BackHandler(enabled = current != null) { editing = null }
                    if (current == null) {
                        FavoritePlacesScreen(
                            onBackClick = onBack,
                            onAddClick = { editing = true to null },
                            onEditClick = { place -> editing = true to place }
                        )
                    } else {
                        // Both leaving and saving reset the state to null, which shows the list
                        // again.
                        AddFavoritePlaceScreen(
                            place = current.second,
                            onBackClick = { editing = null },
                            onSave = { editing = null }
                        )
                    }
                }
            }
        }
    }
}
