/*
 * Draws a themed slider for track point opacity within 0.1 to 1.0. It matches the line opacity
 * slider except for the state, preference and callback it uses. Drag updates touch only
 * trackPointOpacity, and when the drag finishes the value goes to PrefsStore's mapDrawSpotAlpha
 * and then to onMapDrawSpotAlphaChanged.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.prefs.PrefsStore
import theme.ThemeColors
import theme.ThemeConfig

internal class TrackPointOpacitySlider(
    private val themeConfig: ThemeConfig,
    private val onMapDrawSpotAlphaChanged: (Double) -> Unit,
    private val trackPointOpacity: MutableState<Float>,
) {
    @Composable
    operator fun invoke() {
        // Both handlers are remembered, the value handler with no key, so they keep the
        // trackPointOpacity state object seen on first composition. The finish handler is rebuilt
        // only when its callback changes.
        Slider(
            value = trackPointOpacity.value,
            onValueChange = remember {
                { value: Float ->
                    trackPointOpacity.value = value
                }
            },
            valueRange = 0.1f..1.0f,
            // 松手后保存轨迹点透明度并回调
            onValueChangeFinished = remember(onMapDrawSpotAlphaChanged) {
                {
                    PrefsStore.sharedInstance.mapDrawSpotAlpha = trackPointOpacity.value.toDouble()
                    onMapDrawSpotAlphaChanged(trackPointOpacity.value.toDouble())
                }
            },
            colors = SliderDefaults.colors(
                thumbColor = ThemeColors.accentColor,
                activeTrackColor = ThemeColors.accentColor,
                inactiveTrackColor = themeConfig.contentColor.copy(alpha = 0.2f),
            ),
            modifier = Modifier
                .fillMaxWidth()
                .height(38.dp)
        )
    }
}
