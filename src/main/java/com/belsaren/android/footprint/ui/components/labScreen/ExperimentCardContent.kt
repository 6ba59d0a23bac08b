/*
 * Lays out the text block of an experiment card: a medium-weight title over a smaller description,
 * both in white, with the description at 80% alpha and an 18 sp line height.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.Spacer

/**
 * Declared on ColumnScope, so it can only be called from inside a Column, yet it still wraps its
 * content in its own Column with 20 dp padding.
 */
@Composable
internal fun ColumnScope.ExperimentCardContent(
    title: String,
    description: String
) {
    Column(
        modifier = Modifier.padding(20.dp)
    ) {
        Text(
            text = title,
            color = Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium
        )
        // A fixed 8 dp gap separates the title from the description.
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = description,
            color = Color.White.copy(alpha = 0.8f),
            fontSize = 13.sp,
            lineHeight = 18.sp
        )
    }
}
