/*
 * Draws the inner content of one record mode entry: a top row and the mode's description beneath
 * it. The top row holds the mode name, an optional VIP badge and, at the far end, a check mark.
 * Selection changes only the name colour and whether the check mark appears. This composable
 * handles no clicks; it just reflects the isSelected flag it is given.
 */
package com.belsaren.android.footprint.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import theme.ThemeColors
import theme.ThemeConfig

@Composable
internal fun RecordModeItemContent(
    mode: RecordMode,
    isSelected: Boolean,
    themeConfig: ThemeConfig
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Title row with optional VIP badge
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The name and badge are grouped in their own row with a 4dp gap. The outer
            // SpaceBetween then pushes the check mark to the end and keeps this group at the
            // start.
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = mode.name,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    color = if (isSelected) ThemeColors.accentColor else themeConfig.textColor
                )
                // The badge is shown only when showVipTips is true. It has zero vertical padding,
                // so the rounded red background fits tightly around the label.
                if (mode.showVipTips) {
                    Box(
                        modifier = Modifier
                            .background(Color(0xFFD32F2F), RoundedCornerShape(6.dp))
                            .padding(horizontal = 4.dp, vertical = 0.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // The explicit fontSize and fontWeight take precedence over the values in
                        // the labelSmall style, so the badge text is 7sp bold.
                        Text(
                            "VIP",
                            fontSize = 7.sp,
                            fontWeight = FontWeight.Bold,
                            color = Color.White,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }
            }

            // When no check mark is drawn, the name group still stays at the start of the row.
            if (isSelected) {
                Text(
                    "\u2713",
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    color = ThemeColors.accentColor
                )
            }
        }

        Spacer(modifier = Modifier.height(4.dp))

        // The description always uses the secondary text colour, whether or not the mode is
        // selected. Its fixed 14sp line height keeps lines evenly spaced when the text wraps.
        Text(
            text = mode.description,
            fontSize = 11.sp,
            lineHeight = 14.sp,
            color = themeConfig.secondaryTextColor
        )
    }
}
