package com.belsaren.android.footprint.ui.components.labScreen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.belsaren.android.footprint.ble.BlePairedDevice
import com.belsaren.android.footprint.ble.BleTrackClient

// List item for a paired device with an unpair action
internal fun PairedDeviceItemContent(
    client: BleTrackClient,
    currentPaired: State<List<BlePairedDevice>>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val device = currentPaired.value[index]
    PairedDeviceCard(
        device,
        onDisconnect = {
            removePairedDevice(client, device)
        },
    )
}

internal fun removePairedDevice(
    client: BleTrackClient,
    pairedDevice: BlePairedDevice,
) {
    val addr = pairedDevice.address
    // The list is taken from the client's stored copy rather than from UI state.
    val newList = ArrayList(client.pairedDevices.value)
    // removeAll returns true only when an entry matched, so storage is rewritten only if something
    // was removed.
    if (newList.removeAll { it.address == addr }) {
        client.updateDevices(newList)
    }
    // No last device means no connection, and nothing is disconnected.
    val current = client.lastDevice?.address
    if (current == addr) {
        client.log("Removing currently connected device, disconnecting...")
        client.disconnect(true)
    }
}
