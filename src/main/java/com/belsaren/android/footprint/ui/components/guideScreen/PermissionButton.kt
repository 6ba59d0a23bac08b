/*
 * Renders one permission row for the guide, switching its look on isGranted while keeping the same
 * tap action in both states.
 */
package com.belsaren.android.footprint.ui.components.guideScreen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import theme.GuideColors

/**
 * 引导页的权限按钮：未授权时为强调色底，已授权时变暗并显示对勾；已授权仍可点击（再次打开设置）。
 */
@Composable
fun PermissionButton(
    text: String,
    isGranted: Boolean,
    onClick: () -> Unit
) {
    // The background is drawn before clickable and padding, so the whole 48 dp rounded row is
    // tappable. Granted rows use a faint white fill instead of the accent colour.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .background(
                if (isGranted) Color.White.copy(alpha = 0.12f) else GuideColors.Accent,
                RoundedCornerShape(8.dp)
            )
            .clickable { onClick() }
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The check icon and its 8 dp gap appear only when granted, so in that state icon and text
        // are centred together as one group.
        if (isGranted) {
            Icon(
                imageVector = Icons.Filled.Check,
                contentDescription = null,
                tint = GuideColors.Accent,
                modifier = Modifier.size(18.dp)
            )
            Spacer(modifier = Modifier.width(8.dp))
        }
        // Granted text drops to 80 percent white to match the muted background.
        Text(
            text = text,
            color = if (isGranted) Color.White.copy(alpha = 0.8f) else Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
