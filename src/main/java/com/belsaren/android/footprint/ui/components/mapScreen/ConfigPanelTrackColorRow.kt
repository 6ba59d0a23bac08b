/*
 * Shows one swatch for each entry in trackColors in a horizontal lazy row, and all swatches share
 * selectedTrackColor. A tap sets the shared state, prints the ARGB and hex values, saves the hex
 * as mapDrawLineColor and then calls the callback. An empty list gives an empty row.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import app.prefs.PrefsStore

@Composable
fun ConfigPanelTrackColorRow(
    trackColors: List<Color>,
    onMapDrawLineColorChanged: (String) -> Unit,
    selectedTrackColor: MutableState<Color>,
) {
    LazyRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Each colour is added as its own item with no key, so items are told apart only by their
        // position.
        trackColors.forEach { color ->
            item {
                // In the ARGB printout, masking with 0xffffffffL turns the signed Int into an
                // unsigned value. For example, opaque red is -65536, which prints as "ffff0000"
                // instead of "-10000".
                ColorSelectionItem(
                    color = color,
                    selected = selectedTrackColor.value == color,
                    onClick = {
                        selectedTrackColor.value = color
                        val hex = colorToHex(color)
                        val argb = color.toArgb()
                        println("ConfigPanel: Selected color ARGB: ${(argb.toLong() and 0xffffffffL).toString(16)}")
                        println("ConfigPanel: Converted to hex: $hex")
                        PrefsStore.sharedInstance.mapDrawLineColor = hex
                        onMapDrawLineColorChanged(hex)
                    },
                    modifier = Modifier.size(28.dp)
                )
            }
        }
    }
}
