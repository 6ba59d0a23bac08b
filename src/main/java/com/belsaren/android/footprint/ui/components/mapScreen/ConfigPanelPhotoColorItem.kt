/*
 * Draws one photo-colour swatch as an object that is called inside a lazy list item through its
 * LazyItemScope. A tap stores the colour in the shared selectedPhotoColor state, turns it into hex
 * with colorToHex, saves that hex in PrefsStore and passes the same hex to the callback.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.prefs.PrefsStore

class ConfigPanelPhotoColorItem(
    private val color: Color,
    private val onMapPhotoColorChanged: (String) -> Unit,
    private val selectedPhotoColor: MutableState<Color>,
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope) {
        with(lazyItemScope) {
            // A swatch shows as selected when its colour equals the shared state. Unlike the
            // projection toggle, tapping a swatch that is already selected still saves the value
            // and calls the callback again.
            ColorSelectionItem(
                color = color,
                selected = selectedPhotoColor.value == color,
                onClick = {
                    selectedPhotoColor.value = color
                    val hex = colorToHex(color)
                    PrefsStore.sharedInstance.mapPhotoColor = hex
                    onMapPhotoColorChanged(hex)
                },
                modifier = Modifier.size(28.dp)
            )
        }
    }
}
