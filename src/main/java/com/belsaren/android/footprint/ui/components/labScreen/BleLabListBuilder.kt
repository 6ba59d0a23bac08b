package com.belsaren.android.footprint.ui.components.labScreen

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.prefs.PrefsStore
import com.belsaren.android.footprint.ble.BleTrackClient
import com.belsaren.android.footprint.ble.BleTrackServer

/**
 * Builds the BLE lab list. State values are read while building, so any change rebuilds it. Only
 * the role values "server" and "client" add role cards; any other role shows just the status and
 * mode cards.
 */
class BleLabListBuilder(
    private val isBleEnabled: MutableState<Boolean>,
    private val settings: PrefsStore,
    private val bleController: BleTrackClient,
    private val roleState: MutableState<String>,
    private val permissionsGranted: MutableState<Boolean>,
    private val scanPending: MutableState<Boolean>,
    private val context: Context,
    private val serverState: State<*>,
    private val serverDevices: State<List<Any?>>,
    private val deviceRegistry: BleTrackServer,
    private val deviceName: String,
    private val selectedDevice: MutableState<Any?>,
    private val connectedDevice: MutableState<Any?>,
    private val clientState: State<*>,
    private val clientStatus: State<*>,
    private val clientDevices: State<List<Any?>>,
    private val clientSelection: MutableState<Any?>,
    private val clientList: State<List<Any?>>
) : Function1<LazyListScope, Unit> {
    override fun invoke(p1: LazyListScope) {
        val scope = p1
        // The status card is always first, even when the feature is off, so it stays reachable to
        // turn the feature on.
        scope.item(
            key = null,
            contentType = null,
            content = BleLabScreenBleStatusItem(
                isBleEnabled,
                settings,
                bleController,
                roleState
            )
        )
        // 功能已开启且已授权、但蓝牙未开启时，显示提示打开蓝牙的卡片
        if (readSharedFlag(
                enableBleTrack = isBleEnabled
            ) && readPermissionsGranted(
                granted = permissionsGranted
            ) && !readBluetoothEnabled(
                scanPending = scanPending
            )
        ) {
            // This needs the feature on, permission granted and readBluetoothEnabled false, so it
            // is never added after the disabled early return.
            scope.item(
                key = null,
                contentType = null,
                content = BleLabScreenOpenSettingsItem(
                    context = context
                )
            )
        }
        // 如果功能未开启，不显示任何后续卡片
        if (!isBleEnabled.value) return
        // 模式选择卡片（仅在已开启时显示）
        scope.item(
            key = null,
            contentType = null,
            content = BleLabScreenModeItem(
                roleState,
                settings,
                bleController
            )
        )

        // 角色为 server 时：展示服务卡片
        if (roleState.value == "server") {
            // 服务状态卡片（仅 server 显示）
            scope.item(
                key = null,
                contentType = null,
                content = BleLabScreenServerItem(
                    state = serverState
                )
            )

            // 设备列表分节
            if (serverDevices.value.isNotEmpty()) {
                // The header is added only for a non-empty list, so an empty section never shows.
                scope.item(
                    key = null,
                    contentType = null,
                    content = BleLabScreenSingletons.serverDevicesHeader
                )

                // 设备列表项
                val devices = serverDevices.value
                // devices is read once, so count and item content share one list. Null keys fall
                // back to positions, so remembered item state follows the index, not the device.
                scope.items(
                    count = devices.size,
                    key = null,
                    contentType = { null },
                    itemContent = BleLabServerItemContent(devices, deviceRegistry)
                )
            }
        }

        // 角色为 client 时：展示客户端功能卡片
        if (roleState.value == "client") {
            // 客户端模式卡片
            scope.item(
                key = null,
                contentType = null,
                content = BleLabScreenClientItem(
                    controller = bleController
                )
            )

            // The scan card and picker share selectedDevice, and scanning also writes
            // connectedDevice, which controls the connected card below.
            scope.item(
                key = null,
                contentType = null,
                content = BleLabScreenScanItem(
                    targetName = deviceName,
                    controller = bleController,
                    scanPending = scanPending,
                    selectedDevice = selectedDevice,
                    connectedDevice = connectedDevice
                )
            )

            scope.item(
                key = null,
                contentType = null,
                content = BleLabScreenDevicePickerItem(
                    controller = bleController,
                    scanState = clientState,
                    scanStatus = clientStatus,
                    selectedDevice = selectedDevice
                )
            )

            // 已连接设备卡片
            if (connectedDevice.value != null) {
                // Shown only while connectedDevice is non-null.
                scope.item(
                    key = null,
                    contentType = null,
                    content = BleLabScreenSelectedItem(
                        connectedDevice = connectedDevice
                    )
                )
            }

            // 客户端设备列表分节
            if (clientDevices.value.isNotEmpty()) {
                scope.item(
                    key = null,
                    contentType = null,
                    content = BleLabScreenSingletons.clientDevicesHeader
                )

                // 设备列表项
                val devices = clientDevices.value
                // clientSelection and connectedDevice are passed as states, so picking a row
                // updates the cards above without rebuilding this item.
                scope.items(
                    count = devices.size,
                    key = null,
                    contentType = { null },
                    itemContent = BleLabClientItemContent(
                        devices,
                        bleController,
                        clientSelection,
                        connectedDevice
                    )
                )
            }

            // 客户端结果列表分节
            if (clientList.value.isNotEmpty()) {
                scope.item(
                    key = null,
                    contentType = null,
                    content = BleLabScreenSingletons.clientResultsHeader
                )

                val devices = clientList.value
                // count comes from the devices snapshot, but the item content gets the clientList
                // State itself, not the snapshot.
                scope.items(
                    count = devices.size,
                    key = null,
                    itemContent = BleLabClientListItem(bleController, clientList)
                )
            }
        }
    }
}
