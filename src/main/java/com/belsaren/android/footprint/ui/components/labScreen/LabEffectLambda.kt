/*
 * Packs several lab screen callbacks into one callable chosen by mode. Modes 0 to 2 forward a
 * Boolean to the point count, distance and altitude row handlers, and mode 3 goes to
 * onAutoGpsToggled. Any other mode registers a Bluetooth adapter state receiver and returns an
 * object tied to that registration.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.IntentFilter
import androidx.compose.runtime.MutableState

class LabEffectLambda(
    private val context: Context,
    private val state: MutableState<Boolean>,
    private val mode: Int
) : (Any?) -> Any? {
    /**
     * For modes 0 to 3 the input must be a non-null Boolean, or the cast throws.
     */
    override fun invoke(input: Any?): Any? =
        when (mode) {
            0 -> ShowPointCountRow.onCheckedChange(context, state, input as Boolean)
            1 -> ShowDistanceRow.onCheckedChange(context, state, input as Boolean)
            2 -> ShowAltitudeRow.onCheckedChange(context, state, input as Boolean)
            3 -> onAutoGpsToggled(context, state, input as Boolean)
            else -> {
                // 监听蓝牙适配器状态变化
                val receiver = BluetoothStateReceiver(state)
                val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
                context.registerReceiver(receiver, filter)
                BleLabScreenReceiverDisposable(context, receiver)
            }
        }
}
