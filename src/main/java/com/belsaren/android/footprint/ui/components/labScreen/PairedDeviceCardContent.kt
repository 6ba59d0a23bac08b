/*
 * Draws the inside of a card for a remembered paired device: its name and a last-connected line on
 * the left, and a remove button on the right. The time arrives already formatted as text, so any
 * date handling happens in the caller. Removal is passed straight to onRemove, with no
 * confirmation or state kept here.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
import com.belsaren.android.footprint.ble.BlePairedDevice

@Composable
fun ColumnScope.PairedDeviceCardContent(
    onRemove: () -> Unit,
    device: BlePairedDevice,
    formattedTime: String,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f lets the text column fill the spare width, which keeps the remove button at
        // the right edge.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(
                text = device.deviceName,
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
            )
            // formattedTime is inserted unchanged as the format argument of the last-connected
            // resource.
            Text(
                text = stringResource(R.string.ble_last_connected, formattedTime),
                color = Color.White.copy(alpha = 0.5f),
                fontSize = 12.sp,
            )
        }
        // Unlike the discovered-device card, this button is shown in every state because there is
        // no busy flag.
        TextButton(onClick = onRemove) {
            Text(
                text = stringResource(R.string.ble_action_remove),
                color = Color(0xFFE53935),
            )
        }
    }
}
