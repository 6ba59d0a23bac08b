/*
 * Draws a 24 dp close glyph in the caller's tint, with the localized close label as its
 * accessibility description. It only draws, so any click handling comes from an enclosing button.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.belsaren.android.footprint.R

@Composable
fun CloseIconLarge(
    closeButtonTint: Color,
) {
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = stringResource(R.string.btn_close),
        modifier = Modifier
            .size(24.dp),
        tint = closeButtonTint
    )
}
