/*
 * Renders a horizontally scrolling row of three fixed-width map toggles for address names,
 * buildings and photo data, each backed by a MutableState the caller owns. The owner builds the
 * class with those states and their change callbacks, then calls it like a composable; invoke lays
 * out the LazyRow and buildItems adds one item per toggle. Because the states are shared with the
 * caller, a flipped toggle recomposes anything else that reads them. PrefsStore.sharedInstance
 * keeps each choice as a stored preference.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.belsaren.android.footprint.R
import app.prefs.PrefsStore
import theme.ThemeConfig

/**
 * The three states are read for each button's checked value and written on every change, so the
 * caller sees the same value the row shows.
 */
internal class ConfigPanelRowContent(
    private val onMapShowAddressNameChanged: (Boolean) -> Unit,
    private val themeConfig: ThemeConfig,
    private val onMapShowBuildingsChanged: (Boolean) -> Unit,
    private val onMapShowPhotoDataChanged: (Boolean) -> Unit,
    private val showMapNames: MutableState<Boolean>,
    private val showBuildings: MutableState<Boolean>,
    private val showPhotoData: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // Every item is fixed at 94 dp with 8 dp gaps, so the row needs 3×94 + 2×8 = 298 dp and
        // scrolls sideways on narrower widths.
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            buildItems()
        }
    }

    // Each toggle updates its local state, persists the setting and then notifies the map
    private fun LazyListScope.buildItems() {
        item {
            // stringResource can only run in a composable scope, so each label is resolved inside
            // its item lambda rather than in buildItems itself.
            val configShowNames = stringResource(R.string.config_show_names)
            // checked reads showMapNames on every composition, so a change made to that state
            // outside this row also updates the button.
            ConfigToggleButton(
                text = configShowNames,
                checked = showMapNames.value,
                onCheckedChange = { checked ->
                    showMapNames.value = checked
                    PrefsStore.sharedInstance.mapShowAddressName = checked
                    onMapShowAddressNameChanged(checked)
                },
                themeConfig = themeConfig,
                modifier = Modifier.width(94.dp)
            )
        }
        item {
            // Same pattern as the names toggle, but it writes mapShowBuildings and calls
            // onMapShowBuildingsChanged.
            val configShowBuildings = stringResource(R.string.config_show_buildings)
            ConfigToggleButton(
                text = configShowBuildings,
                checked = showBuildings.value,
                onCheckedChange = { checked ->
                    showBuildings.value = checked
                    PrefsStore.sharedInstance.mapShowBuildings = checked
                    onMapShowBuildingsChanged(checked)
                },
                themeConfig = themeConfig,
                modifier = Modifier.width(94.dp)
            )
        }
        item {
            // Same pattern again, driving showPhotoData, mapShowPhotoData and
            // onMapShowPhotoDataChanged.
            val configShowPhotoData = stringResource(R.string.config_show_photo_data)
            ConfigToggleButton(
                text = configShowPhotoData,
                checked = showPhotoData.value,
                onCheckedChange = { checked ->
                    showPhotoData.value = checked
                    PrefsStore.sharedInstance.mapShowPhotoData = checked
                    onMapShowPhotoDataChanged(checked)
                },
                themeConfig = themeConfig,
                modifier = Modifier.width(94.dp)
            )
        }
    }
}
