/*
 * Draws a stepped slider for the map track line width, bound to a Float MutableState the caller
 * owns. While dragging, only that state changes, so the thumb follows live without touching
 * preferences. When the drag ends, the value is converted to Int, stored in
 * PrefsStore.sharedInstance and passed to onMapDrawLineWidthChanged.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.prefs.PrefsStore
import theme.ThemeColors
import theme.ThemeConfig

internal class TrackLineWidthSlider(
    private val themeConfig: ThemeConfig,
    private val onMapDrawLineWidthChanged: (Int) -> Unit,
    private val trackLineWidth: MutableState<Float>,
)  {
    @Composable
    operator fun invoke() {
        val purpleColor = ThemeColors.accent
        // The thumb and filled track share the accent color, while the unfilled track is the theme
        // foreground at 20% alpha.
        val sliderColors = SliderDefaults.colors(
            thumbColor = purpleColor,
            activeTrackColor = purpleColor,
            inactiveTrackColor = themeConfig.foregroundColor.copy(alpha = 0.2f)
        )

        // With range 1..10 and steps = 8 there are 10 stops (8 inner plus both ends), so the thumb
        // snaps to whole numbers; a thumb resting at 4f is saved as 4.
        Slider(
            value = trackLineWidth.value,
            onValueChange = { 
                trackLineWidth.value = it
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(38.dp),
            valueRange = 1f..10f,
            steps = 8,
            onValueChangeFinished = {
                // Persist the chosen width once dragging ends, then notify the map
                val width = trackLineWidth.value.toInt()
                PrefsStore.sharedInstance.mapDrawLineWidth = width
                onMapDrawLineWidthChanged(width)
            },
            colors = sliderColors
        )
    }
}
