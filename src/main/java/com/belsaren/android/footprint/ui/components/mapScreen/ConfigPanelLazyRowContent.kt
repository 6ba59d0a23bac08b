/*
 * Renders a horizontal row of two mutually exclusive toggles that choose between the domestic and
 * the international map source. Each toggle acts only when switching away from the other source.
 * It flips the shared flag, saves it to preferences and notifies the caller. It then checks
 * whether the selected style is in the style list of the newly chosen source. If it is not, the
 * style resets to NORMAL, and display type 0 is pushed to MapDisplayTypeState, preferences and the
 * display-type callback.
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
import theme.MapDisplayTypeState
import theme.ThemeConfig
import map.MapStyleType
import app.prefs.PrefsStore
import com.belsaren.android.footprint.R

/**
 * The toggles read useInternationalMap and selectedMapStyleType for their checked state and also
 * write to them, so each switch shows up on recomposition.
 */
@Composable
fun ConfigPanelLazyRowContent(
    onMapTypeChanged: (Boolean) -> Unit,
    onMapDisplayTypeChanged: (Int) -> Unit,
    themeConfig: ThemeConfig,
    useInternationalMap: MutableState<Boolean>,
    tencentStyles: List<MapStyleType>,
    selectedMapStyleType: MutableState<MapStyleType>,
    mapboxStyles: List<MapStyleType>
) {
    LazyRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        item {
            ConfigToggleButton(
                text = stringResource(R.string.config_map_china),
                checked = !useInternationalMap.value,
                onCheckedChange = {
                    if (useInternationalMap.value) {
                        // Example: switching to the domestic map while a style missing from
                        // tencentStyles is selected resets it to NORMAL with display type 0. A
                        // style found in tencentStyles is kept.
                        useInternationalMap.value = false
                        PrefsStore.sharedInstance.mapUseInternationalMap = false
                        onMapTypeChanged(false)
                        // Fall back to the default style if the current one is not offered by this map
                        if (selectedMapStyleType.value !in tencentStyles) {
                            selectedMapStyleType.value = MapStyleType.NORMAL
                            MapDisplayTypeState.setMapDisplayType(0)
                            PrefsStore.sharedInstance.mapDisplayType = 0
                            onMapDisplayTypeChanged(0)
                        }
                    }
                },
                themeConfig = themeConfig,
                modifier = Modifier.width(94.dp)
            )
        }

        item {
            ConfigToggleButton(
                text = stringResource(R.string.config_map_global),
                checked = useInternationalMap.value,
                onCheckedChange = {
                    if (!useInternationalMap.value) {
                        // Same steps as the domestic toggle, but checked against mapboxStyles. If
                        // that list is empty, every switch here resets the style.
                        useInternationalMap.value = true
                        PrefsStore.sharedInstance.mapUseInternationalMap = true
                        onMapTypeChanged(true)
                        // Fall back to the default style if the current one is not offered by this map
                        if (selectedMapStyleType.value !in mapboxStyles) {
                            selectedMapStyleType.value = MapStyleType.NORMAL
                            MapDisplayTypeState.setMapDisplayType(0)
                            PrefsStore.sharedInstance.mapDisplayType = 0
                            onMapDisplayTypeChanged(0)
                        }
                    }
                },
                themeConfig = themeConfig,
                modifier = Modifier.width(94.dp)
            )
        }
    }
}
