/*
 * Renders the refresh caption in the theme's action color at 14 sp; invoke extends RowScope, so it
 * is called inside a Row such as button content.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R
import theme.AppTheme

object PermissionRefreshLabel {
    @Composable
    operator fun RowScope.invoke() {
        Text(
            stringResource(R.string.action_refresh),
            color = AppTheme.actionColor,
            fontSize = 14.sp,
        )
    }
}
