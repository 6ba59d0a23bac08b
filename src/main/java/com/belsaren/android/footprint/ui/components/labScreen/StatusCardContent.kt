/*
 * Shows the service status as a label followed by a bold value, then an optional version line. The
 * value text and its colour are both picked from isAvailable. The version line appears only when
 * the service is available and the version string is non-empty, so a blank version never shows an
 * empty label.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
internal fun StatusCardContent(
    isAvailable: Boolean,
    version: String
) {
    Column(modifier = Modifier.padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "服务状态：",
                color = Color.White,
                fontSize = 16.sp
            )
            // The text and the colour use the same condition, so each status string always gets
            // its matching colour constant.
            Text(
                text = if (isAvailable) "已安装" else "未检测到",
                color = Color(if (isAvailable) 0xFF4CAF50 else 0xFFFF5252),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }
        // The version line is only shown when the service is installed and reports a version
        if (isAvailable && version.isNotEmpty()) {
            // The spacer is inside the condition, so no gap is left below the status row when the
            // version is hidden.
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = "版本号：$version",
                color = Color.White.copy(alpha = 0.7f),
                fontSize = 14.sp
            )
        }
    }
}
