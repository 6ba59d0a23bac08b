/*
 * Renders one toggle that picks the "globe" projection. A tap while "globe" is already selected
 * does nothing. Otherwise the tap updates the shared state, saves the choice in preferences and
 * then notifies the caller, in that order.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import theme.ThemeConfig
import app.prefs.PrefsStore
import com.belsaren.android.footprint.R

@Composable
internal fun LazyItemScope.ConfigPanelGlobeItem(
    onMapboxProjectionChanged: (String) -> Unit,
    themeConfig: ThemeConfig,
    currentProjectionType: MutableState<String>
) {
    ConfigToggleButton(
        text = stringResource(R.string.config_map_3d_globe),
        checked = currentProjectionType.value == "globe",
        onCheckedChange = {
            if (currentProjectionType.value != "globe") {
                // This branch runs only when the projection changes, so repeated taps on the
                // active toggle neither save the value again nor call the callback again.
                currentProjectionType.value = "globe"
                PrefsStore.sharedInstance.mapboxProjectionType = "globe"
                onMapboxProjectionChanged("globe")
            }
        },
        themeConfig = themeConfig,
        modifier = Modifier.width(94.dp)
    )
}
