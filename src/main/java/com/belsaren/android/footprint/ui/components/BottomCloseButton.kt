/*
 * Draws a 120×32 dp pill-shaped text button with a red outline and a red label. The caller's
 * modifier is applied before the fixed size.
 */
package com.belsaren.android.footprint.ui.components

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun BottomCloseButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The border is drawn before the clip and the clickable comes after it, so the press ripple
    // stays inside the 20 dp rounded corners.
    Box(
        modifier = modifier
            .size(width = 120.dp, height = 32.dp)
            .border(1.dp, Color(0xFFD92D34), RoundedCornerShape(20.dp))
            .clip(RoundedCornerShape(20.dp))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(text = text, color = Color(0xFFD92D34), fontSize = 11.sp, fontWeight = FontWeight.Medium)
    }
}
