package com.belsaren.android.footprint.ui.components.labScreen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import theme.DeleteIconColor

// Row content used by the Wi-Fi auto GPS screen
internal val OverlayLoopControl: @Composable RowScope.() -> Unit = {}

// Column content used by the Wi-Fi auto GPS screen
internal val LabScreen: @Composable ColumnScope.() -> Unit = {}

// Delete icon drawn at 80% opacity
internal val OverlayInfoScreen: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Delete,
        contentDescription = "Delete",
        tint = DeleteIconColor.copy(alpha = 0.8f)
    )
}
