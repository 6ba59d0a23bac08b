/*
 * Provides the body of each card on the Bluetooth lab screen, all as stateless composables. Every
 * shown value, from device data to status text, dot colour and alpha, comes in as a parameter, and
 * user actions go out through callbacks. The one exception is BleSyncModeContent, which writes the
 * chosen sync mode into PrefsStore itself before reporting it. The two ColumnScope functions only
 * forward their arguments, by name, to the paired and discovered device card contents.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.prefs.PrefsStore
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.ble.BleTrackClient
import com.belsaren.android.footprint.ble.BlePairedDevice
import com.belsaren.android.footprint.ble.BleServerState
import com.belsaren.android.footprint.ble.BleState
import com.belsaren.android.footprint.ble.DiscoveredDevice

// Card contents of BleLabScreen's cards.

@Composable
internal fun BluetoothOffContent(onRequestBluetooth: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the message all the width the button leaves, so the button stays at the
        // end of the row even for long text.
        Text(
            text = stringResource(R.string.ble_error_bt_off),
            color = Color.White,
            fontSize = 14.sp,
            modifier = Modifier.weight(1f)
        )
        TextButton(onClick = onRequestBluetooth) {
            Text(stringResource(R.string.ble_status_enabled))
        }
    }
}

@Composable
internal fun ColumnScope.PairedDeviceContent(device: BlePairedDevice, dateStr: String, onDisconnect: () -> Unit) {
    // dateStr is passed through as formattedTime; formatting happens at the caller.
    PairedDeviceCardContent(onRemove = onDisconnect, device = device, formattedTime = dateStr)
}

@Composable
internal fun ColumnScope.DiscoveredDeviceContent(device: DiscoveredDevice, isConnecting: Boolean, onConnect: () -> Unit) {
    DiscoveredDeviceCardContent(isConnecting = isConnecting, onConnect = onConnect, device = device)
}

/** Sync mode choice: only what arrives after connecting, or the history too. */
@Composable
internal fun BleSyncModeContent(
    prefs: PrefsStore,
    bleManager: BleTrackClient,
    selected: String,
    onSelectedChange: (String) -> Unit,
) {
    Column(modifier = Modifier.padding(16.dp)) {
        Text(
            text = stringResource(R.string.ble_sync_toggle_title),
            color = Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium
        )
        Spacer(modifier = Modifier.height(8.dp))
        // Each entry pairs a stored mode key with its label. The key, not the label, is written to
        // prefs and compared with selected.
        listOf(
            "after_connected" to "仅同步连接后的新位置",
            "full_history" to "连接后先同步共享端的历史轨迹"
        ).forEach { (mode, label) ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .background(if (selected == mode) Color(0xFF2196F3).copy(alpha = 0.3f) else Color.Transparent)
                    .clickable {
                        // The preference is written before the callback, so it is saved even if
                        // the caller ignores onSelectedChange. The highlight changes only when the
                        // caller passes the new value back as selected.
                        prefs.bleSyncMode = mode
                        onSelectedChange(mode)
                    }
                    .padding(horizontal = 12.dp, vertical = 10.dp)
            ) {
                Text(text = label, color = Color.White, fontSize = 13.sp)
            }
        }
    }
}

@Composable
internal fun BleSettingContent(title: String, subtitle: String, content: @Composable () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The text column takes the remaining width, and the caller's content sits at the end
        // after a 12 dp gap.
        Column(modifier = Modifier.weight(1f)) {
            Text(text = title, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Medium)
            Spacer(modifier = Modifier.height(4.dp))
            Text(text = subtitle, color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp, lineHeight = 16.sp)
        }
        Spacer(modifier = Modifier.width(12.dp))
        content()
    }
}

@Composable
private fun StatusDot(color: Color, alpha: Float) {
    // A 10 dp circle in the given colour, with the alpha the caller chose.
    Box(
        modifier = Modifier
            .size(10.dp)
            .clip(CircleShape)
            .background(color)
            .alpha(alpha)
    )
}

@Composable
internal fun BleServerStatusContent(state: BleServerState, stateText: String, dotColor: Color, alpha: Float) {
    // dotColor tints both the dot and the state text, so the two always match.
    Row(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Only the idle state keeps a steady dot.
        StatusDot(dotColor, if (state == BleServerState.IDLE) 1f else alpha)
        Spacer(modifier = Modifier.width(12.dp))
        Column {
            Text(text = stringResource(R.string.ble_role_server), color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Medium)
            Text(text = stateText, color = dotColor, fontSize = 12.sp)
        }
    }
}

@Composable
internal fun ConnectedClientContent(deviceName: String, onDisconnect: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The name takes the remaining width, so the disconnect button stays at the end of the
        // row.
        Text(text = deviceName, color = Color.White, fontSize = 14.sp, modifier = Modifier.weight(1f))
        TextButton(onClick = onDisconnect) {
            Text(stringResource(R.string.ble_client_disconnect_btn))
        }
    }
}

@Composable
internal fun BleClientStatusContent(
    state: BleState,
    stateText: String,
    dotColor: Color,
    alpha: Float,
    connecting: Boolean,
    isConnected: Boolean,
    onConnect: () -> Unit,
    detail: String,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Full alpha when connected, or when IDLE and not connecting; otherwise the caller's
            // alpha. For example, IDLE with connecting true uses alpha, and a connected client
            // uses 1f in any state.
            StatusDot(dotColor, if (isConnected || (state == BleState.IDLE && !connecting)) 1f else alpha)
            Spacer(modifier = Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(text = stringResource(R.string.ble_client_local_title), color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                Text(text = stateText, color = dotColor, fontSize = 12.sp)
            }
            // Scanning is offered while not connected and not already connecting.
            if (!isConnected) {
                // While connecting is true, the button stays visible but disabled.
                Button(
                    onClick = onConnect,
                    enabled = !connecting,
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4A90D9))
                ) {
                    Text(stringResource(R.string.ble_scan_start))
                }
            }
        }
        // The detail line and its 6 dp gap are composed only for non-empty text, so an empty
        // detail adds no space.
        if (detail.isNotEmpty()) {
            Spacer(modifier = Modifier.height(6.dp))
            Text(text = detail, color = Color.White.copy(alpha = 0.5f), fontSize = 11.sp)
        }
    }
}
