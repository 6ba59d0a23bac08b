/*
 * Draws the warning message as small, bold white text that runs warningAction when tapped.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.foundation.clickable
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
fun WarningText(
    warningAction: () -> Unit,
    warningText: String,
){
    // The click modifier sits on the text itself, so only the text's own bounds take taps.
    Text(
        text = warningText,
        modifier = Modifier.clickable { warningAction() },
        color = Color.White,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold
    )
}
