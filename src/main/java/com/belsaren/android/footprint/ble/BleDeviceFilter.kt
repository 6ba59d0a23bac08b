/*
 * Callable matcher: kind 0 matches deviceId, and kind 1 matches address or deviceId. Any other
 * kind appends value to an integer's text.
 */
package com.belsaren.android.footprint.ble

class BleDeviceFilter(
    private val value: String,
    private val kind: Int
) : Function1<Any?, Any> {

    /**
     * The casts throw ClassCastException when arg is not of the expected type.
     */
    override operator fun invoke(arg: Any?): Any = when (this.kind) {
        0 -> {
            val device = arg as BlePairedDevice
            device.deviceId == value
        }
        1 -> {
            val device = arg as BlePairedDevice
            device.address == value || device.deviceId == value
        }
        else -> (arg as Int).toString() + value
    }
}
