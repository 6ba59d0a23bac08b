/*
 * Turns adapter state broadcasts into a Boolean Compose state, so anything reading isBluetoothOn
 * updates on change; it acts only once its owner registers it for ACTION_STATE_CHANGED.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.compose.runtime.MutableState

/**
 * Updates [isBluetoothOn] whenever the Bluetooth adapter state changes.
 */
class BluetoothStateReceiver(private val isBluetoothOn: MutableState<Boolean>) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
            val state = intent.getIntExtra(
                BluetoothAdapter.EXTRA_STATE,
                BluetoothAdapter.ERROR
            )
            // Only STATE_ON counts as on; transitional states such as STATE_TURNING_ON, or a
            // missing extra that defaults to ERROR, all give false.
            val isOn = state == BluetoothAdapter.STATE_ON
            isBluetoothOn.value = isOn
        }
    }
}
