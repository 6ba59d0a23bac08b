/*
 * Draws a dropdown that lists every mode in CityDataManager.transportModes as a tappable
 * icon-and-label row and marks the one equal to currentMode. Its surface works like the stay
 * action menu: blur through the haze effect when a haze state is given, otherwise a theme
 * background at 0.92 alpha. Picking a row only reports the mode through onSelect; the caller
 * decides whether to change currentMode and close the dropdown.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder

import com.belsaren.android.footprint.ui.components.mapScreen.mapBlurEffect
import com.belsaren.android.footprint.ui.components.mapScreen.mapMenuBlurEffect
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.ui.components.mapScreen.TransportMode
import theme.AppTheme
import dev.chrisbanes.haze.HazeState

/**
 * Composable content for the transport mode dropdown.
 */
internal class TransportModeDropdownContent(
    val hazeState: HazeState?,
    val themeConfig: AppTheme.ThemeConfig,
    val currentMode: TransportMode,
    val onSelect: (TransportMode) -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val menuModifier = Modifier
            .padding(top = 4.dp)
            .clip(RoundedCornerShape(12.dp))
            .then(
                if (hazeState != null) {
                    Modifier.mapMenuBlurEffect(hazeState)
                } else {
                    Modifier.background(themeConfig.background.copy(alpha = 0.92f))
                }
            )
            .padding(horizontal = 0.dp, vertical = 6.dp)

        Column(modifier = menuModifier) {
            // Rows follow the order of the list. An empty list gives a menu with nothing but its
            // vertical padding.
            for (mode in transportModes) {
                // Selection is by equality, so if currentMode is not in the list, no row is
                // highlighted.
                val isSelected = mode == currentMode
                // The remember inside the loop is tied to its position in each pass, so each row
                // keeps its own interaction source while the list order stays the same.
                Row(
                    modifier = Modifier
                        .clickable(
                            interactionSource = remember { androidx.compose.foundation.interaction.MutableInteractionSource() },
                            indication = null
                        ) { onSelect(mode) }
                        .padding(horizontal = 16.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // The selected mode gets the highlight colour on its icon and label and a
                    // semibold label. Other modes get a dimmed 0.7 alpha icon and normal weight.
                    Icon(
                        transportModeIcon(mode),
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = if (isSelected) AppTheme.ThemeColors.highlight else themeConfig.textColor.copy(alpha = 0.7f)
                    )
                    Text(
                        transportModeLabel(mode),
                        color = if (isSelected) AppTheme.ThemeColors.highlight else themeConfig.textColor,
                        fontSize = 14.sp,
                        fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal
                    )
                }
            }
        }
    }
}
