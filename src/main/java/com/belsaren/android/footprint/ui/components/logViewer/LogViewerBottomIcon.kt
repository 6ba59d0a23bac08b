/*
 * Draws the small downward-arrow icon that the log viewer uses for its jump-to-bottom control.
 */
package com.belsaren.android.footprint.ui.components.logViewer

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * 置底图标
 */
@Composable
internal fun LogViewerBottomIcon() {
    // It is fixed at 20dp with the default tint, and its description is a literal string rather
    // than a resource.
    Icon(
        imageVector = Icons.Default.KeyboardArrowDown,
        contentDescription = "置底",
        modifier = Modifier.size(20.dp)
    )
}
