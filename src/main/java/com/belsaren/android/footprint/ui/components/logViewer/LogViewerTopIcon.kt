/*
 * Draws the small upward-arrow icon that the log viewer uses for its jump-to-top control.
 */
package com.belsaren.android.footprint.ui.components.logViewer

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * 置顶图标
 */
@Composable
internal fun LogViewerTopIcon() {
    // It is sized at 20dp like the bottom icon, and its description is a literal string rather
    // than a resource.
    Icon(
        imageVector = Icons.Default.KeyboardArrowUp,
        contentDescription = "置顶",
        modifier = Modifier.size(20.dp)
    )
}
