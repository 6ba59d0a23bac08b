/*
 * Draws a themed slider that sets track line opacity between 0.1 and 1.0. While the user drags,
 * only the shared trackLineOpacity state changes. When the drag ends, the final value is written
 * to PrefsStore and then passed to onMapDrawLineAlphaChanged as a Double.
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

internal class TrackLineOpacitySlider(
    private val themeConfig: ThemeConfig,
    private val onMapDrawLineAlphaChanged: (Double) -> Unit,
    private val trackLineOpacity: MutableState<Float>,
) {
    @Composable
    operator fun invoke() {
        Slider(
            value = trackLineOpacity.value,
            onValueChange = remember {
                { value: Float -> trackLineOpacity.value = value }
            },
            valueRange = 0.1f..1.0f,
            // 松手后保存线条透明度并回调
            onValueChangeFinished = remember(onMapDrawLineAlphaChanged) {
                {
                    // The Float widens to Double here, so a value such as 0.3f is stored as
                    // roughly 0.30000001, not exactly 0.3.
                    PrefsStore.sharedInstance.mapDrawLineAlpha = trackLineOpacity.value.toDouble()
                    // This runs after the preference write, so the preference already holds this
                    // value when the callback runs.
                    onMapDrawLineAlphaChanged(trackLineOpacity.value.toDouble())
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
