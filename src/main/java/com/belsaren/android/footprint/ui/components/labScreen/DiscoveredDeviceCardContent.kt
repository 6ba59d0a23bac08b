/*
 * Draws the inside of a card for a Bluetooth device found while scanning: a row with the device
 * name and a status line on the left, and a trailing control on the right. The single isConnecting
 * flag drives three things together: the status text, its colour, and whether the trailing control
 * is a spinner or a connect button. The caller flips this flag while a connection attempt runs.
 * Because the function extends ColumnScope, it can only be called inside a Column, such as a
 * card's content.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.ble.DiscoveredDevice

@Composable
fun ColumnScope.DiscoveredDeviceCardContent(
    isConnecting: Boolean,
    onConnect: () -> Unit,
    device: DiscoveredDevice,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f gives this text column all the width left over, which pins the spinner or
        // button to the right edge however long the name is.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(
                text = device.name,
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
            )
            // While connecting, the signal strength and the paired marker are hidden and only the
            // connecting message shows.
            val statusText = if (isConnecting) stringResource(R.string.ble_device_connecting) else {
                // The paired label is joined straight onto the signal text with no separator, so
                // any spacing must come from the string resource. An unpaired device gets an empty
                // suffix.
                val pairedText = if (device.isPaired) stringResource(R.string.ble_device_paired) else ""
                // The rssi value is passed as the format argument of the signal-strength resource.
                stringResource(R.string.ble_signal_strength, device.rssi) + pairedText
            }
            Text(
                text = statusText,
                color = if (isConnecting) Color(0xFF4A90D9) else Color.White.copy(alpha = 0.5f),
                fontSize = 12.sp,
            )
        }
        // The spinner takes the button's place during an attempt, so onConnect cannot be tapped
        // again until isConnecting goes back to false.
        if (isConnecting) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = Color(0xFF4A90D9),
                strokeWidth = 2.dp,
            )
        } else {
            TextButton(onClick = onConnect) {
                Text(
                    text = stringResource(R.string.ble_action_connect),
                    color = Color(0xFF4CAF50),
                )
            }
        }
    }
}
