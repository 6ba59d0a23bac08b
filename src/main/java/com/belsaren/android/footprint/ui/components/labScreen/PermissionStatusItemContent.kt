/*
 * Draws the body of a permission row: a title and description stacked on the left and a status
 * label on the right. The label is either caller-supplied text or a granted, optimize or denied
 * string chosen from the two flags. Only the chosen status string uses iconColor.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R

@Composable
internal fun PermissionStatusItemContent(
    title: String,
    description: String,
    isGranted: Boolean,
    isWarning: Boolean,
    iconColor: Color,
    customStatusText: String? = null
) {
    // Vertical centering keeps the status label level with the middle of the two-line text column.
    Row(
        modifier = Modifier
            .padding(20.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f gives the text column all width left after the spacer and label, so long
        // descriptions wrap instead of pushing the label out of view.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = description,
                color = Color.White.copy(alpha = 0.8f),
                fontSize = 13.sp,
                lineHeight = 18.sp
            )
        }

        Spacer(modifier = Modifier.width(16.dp))
        
        // 根据参数决定显示自定义文字还是默认状态文字
        if (customStatusText != null) {
            // A non-null customStatusText overrides both flags and is always white, so iconColor
            // has no effect on such rows.
            Text(
                text = customStatusText,
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium
            )
        } else {
            // isGranted is checked first, so it wins even when isWarning is also true. For
            // example, isGranted false with isWarning true gives the optimize string, and both
            // false gives denied.
            val statusText = when {
                isGranted -> stringResource(R.string.status_granted)
                isWarning -> stringResource(R.string.status_optimize)
                else -> stringResource(R.string.status_denied)
            }

            Text(
                text = statusText,
                color = iconColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
