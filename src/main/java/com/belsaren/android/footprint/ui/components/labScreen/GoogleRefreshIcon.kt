/*
 * Draws a white refresh icon whose content description is hard-coded rather than read from
 * resources; invoke needs no receiver scope.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object GoogleRefreshIcon {
    @Composable
    operator fun invoke() {
        Icon(Icons.Filled.Refresh, "刷新", tint = Color.White)
    }
}
