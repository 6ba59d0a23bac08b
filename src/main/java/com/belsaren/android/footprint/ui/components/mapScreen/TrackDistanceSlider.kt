/*
 * Draws a slider bound to trackConnectionDistance that sets the distance filter used for drawing
 * map track lines. While the user drags, only the shared state changes, so the thumb and anything
 * reading that state update live. When the drag ends, the value is cut to an Int, saved to
 * PrefsStore and passed to onMapDrawLineDistanceFilterChanged, so saving and the callback run once
 * per gesture and not on every move.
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
import theme.ThemeColors
import theme.ThemeConfig
import app.prefs.PrefsStore

/**
 * 轨迹距离滑块
 */
class TrackDistanceSlider(
    private val themeConfig: ThemeConfig,
    private val onMapDrawLineDistanceFilterChanged: (Int) -> Unit,
    private val trackConnectionDistance: MutableState<Float>
) {
    @Composable
    operator fun invoke() {
        // The range runs from 300 to 30000 with steps set to 0, so dragging yields continuous
        // floats such as 1234.7.
        Slider(
            value = trackConnectionDistance.value,
            onValueChange = {
                trackDistanceChanged(it, trackConnectionDistance)
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(38.dp),
            valueRange = 300f..30000f,
            steps = 0,
            onValueChangeFinished = {
                trackDistanceFinished(onMapDrawLineDistanceFilterChanged, trackConnectionDistance)
            },
            colors = SliderDefaults.colors(
                thumbColor = ThemeColors.accentColor,
                activeTrackColor = ThemeColors.accentColor,
                inactiveTrackColor = themeConfig.contentColor.copy(alpha = 0.2f)
            )
        )
    }

    // region - Business Logic

    private fun trackDistanceChanged(value: Float, trackConnectionDistance: MutableState<Float>) {
        trackConnectionDistance.value = value
    }

    private fun trackDistanceFinished(onMapDrawLineDistanceFilterChanged: (Int) -> Unit, trackConnectionDistance: MutableState<Float>) {
        val value = trackConnectionDistance.value
        // toInt truncates toward zero, so 1234.7 is stored and reported as 1234.
        val intValue = value.toInt()
        // The value is saved before the callback runs, so listeners that read the preference see
        // the new value.
        PrefsStore.sharedInstance.mapDrawLineDistanceFilter = intValue
        onMapDrawLineDistanceFilterChanged(intValue)
    }
    // endregion
}
