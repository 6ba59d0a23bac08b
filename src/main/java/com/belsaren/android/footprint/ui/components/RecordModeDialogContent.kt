/*
 * Builds the body of a dialog for choosing a record mode: a title, one selectable item per mode, a
 * "detail" link and a cancel button, stacked in a centred column. Each item is marked selected
 * when its mode index equals currentMode, so if no mode has that index, none is marked. Tapping an
 * item reports that mode's index through onModeSelected and then closes the dialog through
 * onDismiss. The cancel button only calls onDismiss, so the current mode is left unchanged, and
 * the detail link only calls onDetail.
 */
package com.belsaren.android.footprint.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R
import theme.ThemeColors
import theme.ThemeConfig

/**
 * Dialog content structure:
 *   modes            – list of mode options to show as selectable items
 *   currentMode      – index of the currently active record mode
 *   onModeSelected   – callback invoked with the chosen mode index
 *   onDismiss        – closes the dialog (after a mode is selected or from the bottom button)
 *   onDetail         – invoked when the detail link is tapped
 */
@Composable
internal fun RecordModeDialogContent(
    modes: List<RecordMode>,
    currentMode: Int,
    onModeSelected: (Int) -> Unit,
    onDismiss: () -> Unit,
    themeConfig: ThemeConfig,
    onDetail: () -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(8.dp))

        Text(
            text = stringResource(R.string.record_mode_title),
            fontSize = 17.sp,
            fontWeight = FontWeight.Medium,
            color = ThemeColors.accentColor
        )

        Spacer(modifier = Modifier.height(20.dp))

        // When modes is empty the loop body never runs, so modes.last() is never evaluated and
        // only the title, link and button appear. Inside the loop, a 12dp gap follows every item
        // whose index differs from the last mode's index.
        for (m in modes) {
            // RecordModeItem receives the selected flag and the combined click handler.
            RecordModeItem(
                mode = m,
                selected = m.index == currentMode,
                onClick = remember(onModeSelected, m, onDismiss) { {
                    onModeSelected(m.index)
                    onDismiss()
                } },
                themeConfig = themeConfig
            )
            // No spacing after the last item
            if (m.index != modes.last().index) {
                Spacer(modifier = Modifier.height(12.dp))
            }
        }

        Spacer(modifier = Modifier.height(4.dp))

        // The interaction source is remembered so the same instance survives recomposition. With
        // indication set to null, tapping the link shows no ripple or other press feedback.
        val interactionSource = remember { MutableInteractionSource() }
        Box(
            modifier = Modifier.fillMaxWidth().height(40.dp).clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onDetail
            ),
            contentAlignment = Alignment.Center
        ) {
            // The link is drawn in the secondary text colour at half opacity, so it reads as less
            // prominent than the mode items.
            Text(
                stringResource(R.string.record_mode_detail_link),
                fontSize = 12.sp,
                fontWeight = FontWeight.Normal,
                color = themeConfig.secondaryTextColor.copy(alpha = 0.5f)
            )
        }

        Spacer(modifier = Modifier.height(4.dp))

        // This button dismisses without calling onModeSelected. It uses the platform's own cancel
        // string rather than an app resource.
        Button(
            onClick = onDismiss,
            modifier = Modifier.fillMaxWidth().height(44.dp),
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.outlinedButtonColors(
                containerColor = themeConfig.surfaceColor,
                contentColor = themeConfig.secondaryTextColor
            )
        ) {
            Text(
                stringResource(android.R.string.cancel),
                fontSize = 15.sp,
                fontWeight = FontWeight.Normal
            )
        }
    }
}
