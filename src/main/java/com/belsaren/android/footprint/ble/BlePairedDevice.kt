/*
 * Serializable record of a paired BLE peer's name, address, role, ids and last connection time.
 */
package com.belsaren.android.footprint.ble

import java.io.Serializable

data class BlePairedDevice(
    val deviceName: String,
    val address: String,
    val lastConnectedTime: Long,
    val role: String,
    val deviceId: String,
    val deviceIdHash: Int
) : Serializable
