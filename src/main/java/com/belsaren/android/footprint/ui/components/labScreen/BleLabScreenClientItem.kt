/*
 * Renders one lazy-list item with the BLE client's status. Invoke reads the current client state,
 * the connected device name and the scanning flag, so the item recomposes whenever any of them
 * changes. It also hands the card a callback that starts a scan on the client.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.belsaren.android.footprint.ble.BleState
import com.belsaren.android.footprint.ble.BleTrackClient

internal class BleLabScreenClientItem(
    private val client: BleTrackClient,
    private val clientState: State<BleState>,
    private val connectedDeviceName: State<String?>,
    private val isScanning: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        BleClientStatusCard(
            clientState.value,
            connectedDeviceName.value ?: "",
            isScanning.value,
            remember(client) { { startScan(client) } },
        )
    }

    private fun startScan(client: BleTrackClient) {
        client.startScan()
    }
}
