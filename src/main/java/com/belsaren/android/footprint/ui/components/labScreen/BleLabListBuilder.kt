/*
 * Builds the lab screen's Bluetooth section into a LazyListScope, choosing which cards appear from
 * the current values of the states it was given. A toggle card always comes first, and every later
 * card requires isBleEnabled to be true. roleState then selects either the server cards (status
 * and connected devices) or the client cards (sync mode, scan, status, error, discovered devices
 * and paired devices). Cards receive the State objects themselves rather than their values, so
 * they can update on their own. Which sections exist and how many rows they have are fixed from
 * the values read during each build.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import android.bluetooth.BluetoothDevice
import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.prefs.PrefsStore
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.ble.BlePairedDevice
import com.belsaren.android.footprint.ble.BleServerState
import com.belsaren.android.footprint.ble.BleState
import com.belsaren.android.footprint.ble.BleTrackClient
import com.belsaren.android.footprint.ble.BleTrackServer
import com.belsaren.android.footprint.ble.DiscoveredDevice

/**
 * Implements Function1 so an instance can be passed directly where a LazyListScope content lambda
 * is expected; the enabled flag, role, error and list sizes are read inside invoke, so changes to
 * them take effect on the next invoke.
 */
class BleLabListBuilder(
    private val isBleEnabled: MutableState<Boolean>,
    private val settings: PrefsStore,
    private val bleController: BleTrackClient,
    private val roleState: MutableState<String>,
    private val permissionsGranted: MutableState<Boolean>,
    private val isBluetoothOn: MutableState<Boolean>,
    private val context: Context,
    private val serverState: State<BleServerState>,
    private val serverDevices: State<List<BluetoothDevice>>,
    private val deviceRegistry: BleTrackServer,
    private val btOffErrorMessage: String,
    private val isScanning: MutableState<Boolean>,
    private val connectionError: MutableState<String?>,
    private val clientState: State<BleState>,
    private val connectedDeviceName: State<String?>,
    private val clientDevices: State<List<DiscoveredDevice>>,
    private val connectingAddress: MutableState<String?>,
    private val clientList: State<List<BlePairedDevice>>
) : Function1<LazyListScope, Unit> {
    /**
     * Every item uses a null key and null content type, so rows are identified by position only.
     * Roles are matched by exact string, so a roleState other than "server" or "client" leaves
     * only the toggle and role cards.
     */
    override fun invoke(scope: LazyListScope) {
        // The toggle item is added before any check, so the list is never empty, even with the
        // feature off.
        scope.item(
            key = null,
            contentType = null,
            content = BleToggleItemContent(
                isBleEnabled,
                settings,
                bleController,
                roleState
            )
        )
        // 功能已开启且已授权、但蓝牙未开启时，显示提示打开蓝牙的卡片
        if (readSharedFlag(
                isBleEnabled
            ) && readPermissionsGranted(
                permissionsGranted
            ) && !readBluetoothEnabled(
                isBluetoothOn
            )
        ) {
            // Added only when the read helpers report the feature on, permissions granted and
            // Bluetooth off; it sits between the toggle and the role card.
            scope.item(
                key = null,
                contentType = null,
                content = BluetoothSettingsItemContent(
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
            content = { BleRoleItemContent(
                roleState,
                settings,
                bleController
            )(this) }
        )

        // 角色为 server 时：展示服务卡片
        if (roleState.value == "server") {
            // 服务状态卡片（仅 server 显示）
            scope.item(
                key = null,
                contentType = null,
                content = { BleServerStatusItem(
                    serverState
                )(this) }
            )

            // 设备列表分节
            if (serverDevices.value.isNotEmpty()) {
                // The header and its rows are skipped together when no server device is listed, so
                // an empty header never appears.
                scope.item(
                    key = null,
                    contentType = null,
                    content = BleLabScreenSingletons.serverDevicesHeader
                )

                // 设备列表项
                val devices = serverDevices.value
                // devices is read once, and both count and the row lambda use that same list, so
                // an index i in 0 until size stays in bounds even if serverDevices changes before
                // the rows compose.
                scope.items(
                    count = devices.size,
                    key = null,
                    contentType = { null },
                    itemContent = { i -> BleLabScreenDeviceItem(devices, deviceRegistry)(this, i) }
                )
            }
        }

        // 角色为 client 时：展示客户端功能卡片
        if (roleState.value == "client") {
            // 客户端模式卡片
            scope.item(
                key = null,
                contentType = null,
                content = { BleSyncModeItem(
                    bleController
                )(this) }
            )

            // The scan button and the status card share isScanning, and a scan tapped while
            // Bluetooth is off writes connectionError, which controls the error card below.
            scope.item(
                key = null,
                contentType = null,
                content = { BleScanButtonItem(
                    btOffErrorMessage,
                    bleController,
                    isBluetoothOn,
                    isScanning,
                    connectionError
                )(this) }
            )

            // Reads the same isScanning state that the scan button writes, so starting or stopping
            // a scan shows here without rebuilding this item.
            scope.item(
                key = null,
                contentType = null,
                content = { BleLabScreenClientItem(
                    bleController,
                    clientState,
                    connectedDeviceName,
                    isScanning
                )(this) }
            )

            // 连接错误卡片
            if (connectionError.value != null) {
                // Shown only while connectionError is non-null.
                scope.item(
                    key = null,
                    contentType = null,
                    content = { BleLabScreenConnectionErrorItem(
                        connectionError
                    )(this) }
                )
            }

            // 客户端设备列表分节
            if (clientDevices.value.isNotEmpty()) {
                // Each discovered-device row is marked as connecting when connectingAddress equals
                // that device's address. Its connect action is remembered per device object, so
                // the action is recreated only when the device at that index changes.
                scope.item(
                    key = null,
                    contentType = null,
                    content = BleLabScreenSingletons.clientDevicesHeader
                )

                // 设备列表项
                val devices = clientDevices.value
                // connectingAddress and connectionError are passed as states, so picking a row
                // updates the cards above without rebuilding this item.
                scope.items(
                    count = devices.size,
                    key = null,
                    contentType = { null },
                    itemContent = { i ->
                        val device = devices[i]
                        DiscoveredDeviceCard(
                            device,
                            connectingAddress.value == device.device.address,
                            remember(device) { deviceConnectAction(device, bleController, connectingAddress, connectionError) }
                        )
                    }
                )
            }

            // 客户端结果列表分节
            if (clientList.value.isNotEmpty()) {
                // The paired-devices section appears only when clientList is non-empty.
                scope.item(
                    key = null,
                    contentType = null,
                    content = BleLabScreenSingletons.clientResultsHeader
                )

                // This list supplies only the row count; the row content gets the clientList state
                // itself through PairedDeviceItemContent.
                val devices = clientList.value
                scope.items(
                    count = devices.size,
                    key = null,
                    itemContent = PairedDeviceItemContent(bleController, clientList)
                )
            }
        }
    }
}

/** The list's section headers. */
internal object BleLabScreenSingletons {
    /**
     * Holding each header lambda in the object gives every build the same instance, and the string
     * resource is resolved inside the lambda when the header composes.
     */
    val serverDevicesHeader: @Composable LazyItemScope.() -> Unit = { BleSectionHeader(stringResource(R.string.ble_connected_clients)) }
    val clientDevicesHeader: @Composable LazyItemScope.() -> Unit = { with(BleDiscoveredDevicesLabel) { invoke() } }
    val clientResultsHeader: @Composable LazyItemScope.() -> Unit = { BleSectionHeader(stringResource(R.string.lab_ble_share_paired_devices)) }
}

/**
 * Section header text is white at 70% opacity, 14sp and medium weight, with 8dp of space above to
 * separate it from the preceding card.
 */
@Composable
private fun BleSectionHeader(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(top = 8.dp),
        color = Color.White.copy(alpha = 0.7f),
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
    )
}
