/*
 * Draws one colour swatch in a lazy list; tapping it marks that colour selected, saves it to
 * preferences as a hex string and reports the same string to the caller.
 */
package com.belsaren.android.footprint.ui.components.runningMode

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import app.prefs.PrefsStore

class RunningSettingsColorItem(
    private val color: Color,
    private val onColorChange: (String) -> Unit,
    private val selectedTrackColor: MutableState<Color>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Only swatches whose colour equals the shared state are shown as selected.
        val isSelected = selectedTrackColor.value == color
        // On click, the ARGB int is read as unsigned and padded to eight uppercase hex digits
        // after 0x: opaque red gives "0xFFFF0000", and transparent black, argb 0, gives
        // "0x00000000".
        ColorSelectionItem(
            color = color,
            isSelected = isSelected,
            onClick = {
                selectedTrackColor.value = color
                val argb = color.toArgb()
                val hexColor = "0x${argb.toUInt().toString(16).uppercase().padStart(8, '0')}"
                PrefsStore.sharedInstance.runningTrackColor = hexColor
                onColorChange(hexColor)
            },
            modifier = Modifier.size(32.dp)
        )
    }
}
