/*
 * Draws the localized ignore text for the guest warning in gray, so it reads as the secondary
 * choice inside a Row.
 */
package com.belsaren.android.footprint.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.belsaren.android.footprint.R

@Composable
fun RowScope.VipIgnoreButtonLabel() {
    Text(
        text = stringResource(R.string.vip_guest_warning_btn_ignore),
                color = Color.Gray
    )
}
