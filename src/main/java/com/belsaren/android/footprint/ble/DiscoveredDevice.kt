package com.belsaren.android.footprint.ble

import android.bluetooth.BluetoothDevice

/**
 * 扫描发现的 BLE 设备信息
 */
data class DiscoveredDevice(
    val device: BluetoothDevice,
    val name: String,
    val rssi: Int,
    val isPaired: Boolean,
    val deviceIdHash: Int?
)
