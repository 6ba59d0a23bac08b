/*
 * Holds the icon-plus-text label for a refresh control.
 */
package com.belsaren.android.footprint.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.belsaren.android.footprint.R

/**
 * Must be called inside a Row, such as a button's content lambda, and places an icon, a 4 dp gap
 * and the localized refresh text side by side.
 */
@Composable
fun RowScope.ScanLoginDialogRefreshButton() {
    // The description is null because the text next to it already names the action, so screen
    // readers skip the icon instead of reading it twice.
    Icon(
        imageVector = Icons.Default.Refresh,
                            contentDescription = null
    )
    Spacer(Modifier.width(4.dp))
    Text(stringResource(R.string.btn_refresh))
}
