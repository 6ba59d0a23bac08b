/*
 * Draws one horizontal status row from values passed to the constructor, so the class keeps no
 * state of its own and reads only pulseAlpha during composition. The dot's alpha, the title string
 * and the status text colour are each chosen from state combined with isScanning, and the button
 * appears only when showDisconnect is true. Because invoke is an extension on ColumnScope, callers
 * must place it inside a Column.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.ble.BleState

/** Body of the client status card: pulsing status dot + role/connection
 *  labels on the left, and a disconnect button on the right while
 *  [showDisconnect] is set. */
internal class BleClientStatusCardContent(
    private val statusColor: Color,
    private val state: BleState,
    private val isScanning: Boolean,
    private val pulseAlpha: State<Float>,
    private val showDisconnect: Boolean,
    private val onDisconnect: () -> Unit,
    private val deviceName: String?,
    private val statusText: String
) {
    /**
     * Reading pulseAlpha.value here means every change to that State recomposes this row, while
     * the caller owns whatever updates it.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // pulseAlpha is used in STREAMING, CONNECTING and SCANNING, and in IDLE only while a
            // scan runs; any other state, for example CONNECTED, gets a fixed alpha of 1f.
            Box(
                modifier = Modifier
                    .size(10.dp)
                    .clip(CircleShape)
                    .background(statusColor)
                    .alpha(
                        if (state == BleState.STREAMING || state == BleState.CONNECTING ||
                            state == BleState.SCANNING || (state == BleState.IDLE && isScanning)
                        ) pulseAlpha.value
                        else 1f
                    )
            )
            Spacer(modifier = Modifier.width(12.dp))
            // weight(1f) gives the labels all width left after the 10dp dot and 12dp spacer,
            // pushing the optional button to the right edge.
            Column(modifier = Modifier.weight(1f)) {
                // The device name is shown only when it is non-null and the state is CONNECTED or
                // STREAMING, so a known name during CONNECTING still falls back to the local
                // title.
                val titleText = if (deviceName != null &&
                    (state == BleState.CONNECTED || state == BleState.STREAMING)
                ) {
                    stringResource(R.string.ble_client_connected_to_title, deviceName)
                } else {
                    stringResource(R.string.ble_client_local_title)
                }
                Text(
                    text = titleText,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium,
                    color = Color.White
                )
                // The status line is half-opacity white only when fully idle, meaning IDLE with no
                // scan; every other case uses statusColor, matching the dot.
                Text(
                    text = statusText,
                    fontSize = 12.sp,
                    color = if (state == BleState.IDLE && !isScanning) Color.White.copy(alpha = 0.5f) else statusColor
                )
            }
            if (showDisconnect) {
                TextButton(onClick = onDisconnect) {
                    Text(stringResource(R.string.ble_client_disconnect_btn))
                }
            }
        }
    }
}
