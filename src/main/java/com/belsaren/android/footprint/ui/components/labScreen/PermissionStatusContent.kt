/*
 * Shows a label followed by the overlay permission status. The status text and its colour both
 * come from hasOverlayPermission. Reading that state during composition makes the row redraw
 * whenever the flag changes, for example after the permission check runs again.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R

/**
 * 悬浮窗权限状态行 Content Composable
 * 逻辑：绿色/红色文字显示权限已/未授予。
 */
internal class PermissionStatusContent(
    private val hasOverlayPermission: MutableState<Boolean>,
) {
    /**
     * Being a member extension on ColumnScope, this must be called where both the instance and a
     * ColumnScope receiver are available, such as inside a Column with the instance in scope.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Text(
                    text = stringResource(R.string.permission_status_label),
                    color = Color.White,
                    fontSize = 16.sp,
                )
                // Both choices read the same flag, so text and colour always match. True gives the
                // granted string in the first colour; false gives the denied string in the second.
                Text(
                    text = if (hasOverlayPermission.value)
                        stringResource(R.string.permission_granted)
                    else
                        stringResource(R.string.permission_denied),
                    color = if (hasOverlayPermission.value)
                        Color(0xFF4CAF50) else Color(0xFFFF5252),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }

}
