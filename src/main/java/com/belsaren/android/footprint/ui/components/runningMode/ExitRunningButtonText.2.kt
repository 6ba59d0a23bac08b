package com.belsaren.android.footprint.ui.components.runningMode

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Exit button label with white text. The start padding is 10dp, 2dp wider than the 8dp end, top
 * and bottom padding.
 */
@Composable
fun ExitRunningButtonText(
    text: String,
) {
    Text(
        text = text,
        modifier = Modifier.padding(start = 10.dp, end = 8.dp, top = 8.dp, bottom = 8.dp),
        color = Color.White,
        fontSize = 13.sp,
        fontWeight = FontWeight.Medium
    )
}
