/*
 * Renders the close caption from a string resource; invoke extends RowScope, so callers can use it
 * only inside a Row, such as button content.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R

object BleCloseLabel {
    @Composable
    operator fun RowScope.invoke() {
        // Half-transparent white mutes the caption.
        Text(
            text = stringResource(R.string.ble_btn_close),
            color = Color.White.copy(alpha = 0.5f),
            fontSize = 12.sp,
        )
    }
}
