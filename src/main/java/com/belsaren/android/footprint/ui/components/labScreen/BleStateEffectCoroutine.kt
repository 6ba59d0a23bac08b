/*
 * Maps the current client state onto two pieces of UI state in one pass, so it has to be rerun
 * each time clientState changes for the flags to stay current.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.belsaren.android.footprint.ble.BleState

/** Watches the BLE client state and resets the scanning flag and the
 *  pending connection address accordingly. */
internal class BleStateEffectCoroutine(
    private val clientState: State<BleState>,
    private val isScanning: MutableState<Boolean>,
    private val connectingAddress: MutableState<String?>
) {
    public suspend fun run() {
        when (clientState.value) {
            BleState.IDLE -> {
                connectingAddress.value = null
                isScanning.value = false
            }
            // CONNECTING stops scanning but keeps connectingAddress, so the pending target stays
            // known until IDLE, CONNECTED or STREAMING clears it; any other state changes nothing.
            BleState.CONNECTING -> isScanning.value = false
            BleState.CONNECTED,
            BleState.STREAMING -> {
                connectingAddress.value = null
                isScanning.value = false
            }
            else -> Unit
        }
    }
}
