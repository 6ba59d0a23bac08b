/*
 * Draws the text block of a settings card: a white title and, when one is given, a dimmer and
 * smaller subtitle beneath it, left-aligned and vertically centred across the full width.
 */
package com.belsaren.android.footprint.ui.components.settingScreen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun FunctionCardContent(
    title: String,
    subtitle: String?
) {
    // The full-width Box centres its column vertically at the start edge, so the text sits in the
    // middle of whatever height the caller gives the card.
    Box(
        modifier = Modifier.Companion.fillMaxWidth(),
        contentAlignment = Alignment.Companion.CenterStart
    ) {
        Column(
            modifier = Modifier.Companion.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Companion.Start
        ) {
            Text(
                text = title,
                color = Color.Companion.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Companion.Medium
            )
            // A null subtitle drops both the spacer and the second Text, so a title-only card has
            // no trailing gap.
            if (subtitle != null) {
                Spacer(modifier = Modifier.Companion.height(3.dp))
                Text(
                    text = subtitle,
                    color = Color.Companion.White.copy(alpha = 0.6f),
                    fontSize = 11.sp
                )
            }
        }
    }
}
