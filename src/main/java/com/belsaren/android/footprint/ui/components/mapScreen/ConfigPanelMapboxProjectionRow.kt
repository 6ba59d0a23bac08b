/*
 * Builds a horizontally scrolling row of projection choices: the globe choice is drawn by
 * ConfigPanelGlobeItem, and the mercator toggle is handled here. Both share currentProjectionType,
 * so whichever sets it last decides which one shows as selected. Picking mercator updates the
 * shared state, saves the value in PrefsStore, then calls onMapboxProjectionChanged, in that
 * order.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.prefs.PrefsStore
import com.belsaren.android.footprint.R
import theme.ThemeConfig

@Composable
fun ConfigPanelMapboxProjectionRow(
    onMapboxProjectionChanged: (String) -> Unit,
    themeConfig: ThemeConfig,
    currentProjectionType: MutableState<String>,
) {
    LazyRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        item { ConfigPanelGlobeItem(onMapboxProjectionChanged = onMapboxProjectionChanged, themeConfig = themeConfig, currentProjectionType = currentProjectionType) }
        item {
            // The selected flag is worked out again from the shared state on every recomposition,
            // so the toggle also turns off when the globe item changes the projection. The Boolean
            // passed to the click handler is ignored, so a tap while mercator is already set does
            // nothing at all.
            ConfigToggleButton(
                stringResource(R.string.config_map_mercator),
                currentProjectionType.value == "mercator",
                { _: Boolean ->
                    // Only persist and notify when the projection actually changes
                    if (currentProjectionType.value != "mercator") {
                        currentProjectionType.value = "mercator"
                        PrefsStore.sharedInstance.mapboxProjectionType = "mercator"
                        onMapboxProjectionChanged("mercator")
                    }
                },
                themeConfig,
                Modifier.width(94.dp)
            )
        }
    }
}
