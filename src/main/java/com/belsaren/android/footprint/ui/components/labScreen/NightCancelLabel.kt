/*
 * Renders the cancel caption without a set color or size, inheriting both from the enclosing
 * content; invoke extends RowScope, so it belongs in a Row.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.belsaren.android.footprint.R

object NightCancelLabel {
    @Composable
    operator fun RowScope.invoke() {
        Text(stringResource(R.string.btn_cancel))
    }
}
