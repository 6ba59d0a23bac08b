/*
 * Renders the connected-client card for entry i of a mixed item list, pairing the device with a
 * DisconnectDeviceAction for the server.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import android.bluetooth.BluetoothDevice
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.belsaren.android.footprint.ble.BleTrackServer

internal class BleLabScreenDeviceItem(
    private val items: kotlin.collections.List<kotlin.Any>,
    private val server: BleTrackServer,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // The entry at i must be a BluetoothDevice, or this cast throws.
        val device = items[i] as BluetoothDevice
        ConnectedClientCard(
            device,
            remember(server, device) { DisconnectDeviceAction(server, device) },
        )
    }
}
