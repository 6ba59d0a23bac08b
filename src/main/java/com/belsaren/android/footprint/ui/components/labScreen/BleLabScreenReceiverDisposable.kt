/*
 * Unregisters the receiver from its context when the effect is disposed; unregistering a receiver
 * that is not registered there throws IllegalArgumentException.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult

internal class BleLabScreenReceiverDisposable(
    private val context: Context,
    private val receiver: BluetoothStateReceiver,
) : DisposableEffectResult {
    override fun dispose() {
        context.unregisterReceiver(receiver)
    }
}
