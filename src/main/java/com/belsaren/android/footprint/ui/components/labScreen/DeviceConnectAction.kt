package com.belsaren.android.footprint.ui.components.labScreen

import androidx.compose.runtime.MutableState

import com.belsaren.android.footprint.ble.BleTrackClient
import com.belsaren.android.footprint.ble.DiscoveredDevice

// Starts connecting to a discovered device and clears the previous error
internal fun deviceConnectAction(
    device: DiscoveredDevice,
    client: BleTrackClient,
    connectingAddress: MutableState<String?>,
    connectionError: MutableState<String?>,
): () -> Unit =
    {
        connectingAddress.value = device.device.address
        connectionError.value = null
        client.connect(device.device, false)
    }
