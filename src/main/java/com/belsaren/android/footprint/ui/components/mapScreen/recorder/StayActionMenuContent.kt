/*
 * Draws a two-item popup menu for a stay point, with a rename row and an open-in-map row, each
 * made of an icon and a label. The menu surface is picked when the menu composes. With a haze
 * state it applies the shared map menu blur effect; without one it draws a nearly opaque theme
 * background. A tap only calls onRename or onOpenMap, so closing the menu or showing the rename
 * dialog is left to the caller.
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R
import theme.AppTheme
import dev.chrisbanes.haze.HazeState

/**
 * Holds the haze state, the theme colours and both callbacks, so the menu can be passed around as
 * a plain composable lambda through invoke.
 */
internal class StayActionMenuContent(
    val hazeState: HazeState?,
    val themeConfig: AppTheme.ThemeConfig,
    val onRename: () -> Unit,
    val onOpenMap: () -> Unit
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // The 4dp top padding comes before the clip, so it stays outside the rounded area and
        // spaces the menu from what sits above it. The clip comes before the surface, so both the
        // blur and the fallback background stay inside the 12dp rounded shape.
        val menuModifier = Modifier
                .padding(top = 4.dp)
                .clip(RoundedCornerShape(12.dp))
                .then(
                    if (hazeState != null) {
                        Modifier.mapMenuBlurEffect(hazeState)
                    } else {
                        // Without haze the background uses 0.92 alpha, so a little of what lies
                        // behind the menu still shows through.
                        Modifier.background(themeConfig.background.copy(alpha = 0.92f))
                    }
                )
                .padding(horizontal = 0.dp, vertical = 6.dp)

        Column(modifier = menuModifier) {
            // Each row remembers its own interaction source and passes a null indication, so a tap
            // calls the callback with no ripple. Because clickable comes before padding, the whole
            // padded row is the touch target.
            Row(
                modifier = Modifier
                    .clickable(
                        interactionSource = remember { androidx.compose.foundation.interaction.MutableInteractionSource() },
                        indication = null
                    ) { onRename() }
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // The icon has a null content description; the label next to it names the action.
                Icon(
                    Icons.Default.Edit,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = themeConfig.textColor.copy(alpha = 0.7f)
                )
                Text(
                    stringResource(R.string.stay_rename),
                    color = themeConfig.textColor,
                    fontSize = 14.sp
                )
            }
            // Uses the same layout and ripple-free click as the rename row, but calls onOpenMap.
            Row(
                modifier = Modifier
                    .clickable(
                        interactionSource = remember { androidx.compose.foundation.interaction.MutableInteractionSource() },
                        indication = null
                    ) { onOpenMap() }
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Icon(
                    Icons.Default.OpenInNew,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = themeConfig.textColor.copy(alpha = 0.7f)
                )
                Text(
                    stringResource(R.string.stay_open_map),
                    color = themeConfig.textColor,
                    fontSize = 14.sp
                )
            }
        }
    }
}
