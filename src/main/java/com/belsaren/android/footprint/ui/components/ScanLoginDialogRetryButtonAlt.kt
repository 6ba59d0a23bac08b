/*
 * Produces the same retry label as ScanLoginDialogRetryButton, and is likewise callable only
 * inside a Row scope.
 */
package com.belsaren.android.footprint.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.belsaren.android.footprint.R

@Composable
fun RowScope.ScanLoginDialogRetryButtonAlt() {
    Text(stringResource(R.string.btn_retry))
}
