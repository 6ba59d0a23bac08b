/*
 * Renders the discovered-devices heading; invoke extends LazyItemScope, so it is called from
 * inside an item block of a lazy list.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R

object BleDiscoveredDevicesLabel {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Top padding of 8 dp gives space above the heading, and 0.7 alpha keeps it brighter than
        // the 0.5-alpha close caption.
        Text(
            text = stringResource(R.string.ble_discovered_devices),
            modifier = Modifier.padding(top = 8.dp),
            color = Color.White.copy(alpha = 0.7f),
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}
