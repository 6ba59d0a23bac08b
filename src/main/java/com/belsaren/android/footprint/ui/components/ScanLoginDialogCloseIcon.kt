/*
 * Draws a gray close (X) icon whose "Close" content description lets screen readers announce it;
 * it has no click handler, so the caller must supply one.
 */
package com.belsaren.android.footprint.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun ScanLoginDialogCloseIcon() {
    Icon(
        imageVector = Icons.Default.Close,
                        contentDescription = "Close",
                        tint = Color.Gray
    )
}
