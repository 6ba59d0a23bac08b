/*
 * Shows the localized retry text and can only be called within a Row, such as a button's content.
 */
package com.belsaren.android.footprint.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.belsaren.android.footprint.R

@Composable
fun RowScope.VipRetryButtonLabel() {
    Text(stringResource(R.string.btn_retry))
}
