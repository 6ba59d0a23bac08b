/*
 * Draws one statistic as two stacked, left-aligned lines: a small dimmed label above a brighter,
 * slightly larger value followed by its unit.
 */
package com.belsaren.android.footprint.ui.components.settingScreen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import kotlin.Unit
import kotlin.jvm.functions.Function2

/**
 * Statistics item content
 */
internal class StatItemContent(
    private val label: String,
    private val value: String,
    private val unit: String
) {

    @Composable
    operator fun invoke() {
        // A bare Modifier leaves sizing to the content, so the column is only as wide as its
        // longer line.
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Alpha 0.7 on white dims the label so it reads as secondary to the full-white value
            // below it.
            Text(
                text = label,
                color = Color.White.copy(alpha = 0.7f),
                fontSize = 11.sp
            )
            // The value and unit are joined with a single space, so value 12.5 with unit km is
            // shown as 12.5 km.
            Text(
                text = "$value $unit",
                color = Color.White,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}
