package com.belsaren.android.footprint.ui.components.labScreen

import android.bluetooth.BluetoothDevice
import com.belsaren.android.footprint.ble.BleTrackServer

/**
 * Per-client disconnect action (server role):
 * - asks the BLE server to disconnect the remote [device]
 */
class DisconnectDeviceAction(private val server: BleTrackServer, private val device: BluetoothDevice) : () -> Unit {
  override fun invoke() {
    disconnect()
  }

  /**
   * This only forwards the call. The server decides what happens with a device that is already
   * gone.
   */
  fun disconnect() = server.disconnectDevice(device)
}
