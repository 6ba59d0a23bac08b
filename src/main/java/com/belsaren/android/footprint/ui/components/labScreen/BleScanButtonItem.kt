/*
 * Draws a full-width button that starts or stops BLE scanning on the client and records the result
 * in isScanning, which also picks the label and container colour. The enabled flag and the click
 * handler both read readBluetoothEnabled(isBluetoothOn). With Bluetooth off, the button is
 * disabled, and a click only stores btOffErrorMessage in connectionError. In this code, isScanning
 * changes only through this toggle, not through anything reported by the client.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.ble.BleTrackClient

/**
 * Scan controls:
 * - start / stop scan toggle
 * - disabled when Bluetooth is off
 * - sets connectionError to [btOffErrorMessage] when clicked while Bluetooth is off
 */
class BleScanButtonItem(
  private val btOffErrorMessage: String,
  private val client: BleTrackClient,
  private val isBluetoothOn: MutableState<Boolean>,
  private val isScanning: MutableState<Boolean>,
  private val connectionError: MutableState<String?>
) {
  @Composable
  operator fun invoke(scope: LazyItemScope) {
    // When isScanning is true, the button shows the stop label and the first container colour;
    // when it is false, it shows the start label and the second colour.
    Button(onClick = { onScanToggleClick(btOffErrorMessage, client, isBluetoothOn, connectionError, isScanning) }, modifier = Modifier.fillMaxWidth(), enabled = readBluetoothEnabled(
      isBluetoothOn
    ), colors = ButtonDefaults.buttonColors(
      containerColor = Color(if (isScanning.value) 0xFF3A2A2A else 0xFF2A4A3A),
      disabledContainerColor = Color(0xFF2A2A2A),
      disabledContentColor = Color.White.copy(alpha = 0.45f)
    ), shape = RoundedCornerShape(12.dp)) { Text(text = stringResource(if (isScanning.value) R.string.ble_scan_stop else R.string.ble_scan_start)) }
  }

  companion object {
    fun onScanToggleClick(
      btOffErrorMessage: String,
      client: BleTrackClient,
      isBluetoothOn: MutableState<Boolean>,
      connectionError: MutableState<String?>,
      isScanning: MutableState<Boolean>
    ) {
      // This is checked again at click time because the enabled flag reflects only the last
      // composition and this public function can be called directly; isScanning is left unchanged
      // here.
      if (!readBluetoothEnabled(isBluetoothOn)) {
        connectionError.value = btOffErrorMessage
        return
      } else if (isScanning.value) {
        // isScanning flips right after the client call without waiting for any result, and
        // connectionError is not cleared on either scan branch.
        client.stopScan()
        isScanning.value = false
        return
      } else {
        client.startScan()
        isScanning.value = true
        return
      }
    }
  }
}
