/*
 * Builds a Compose screen for Bluetooth LE sharing. Each card composable derives its display
 * values (a formatted date, a state label, a dot colour, a pulsing alpha, a device name), wraps a
 * matching Content composable in a styled Card, and BleLabScreen assembles the cards into one
 * page. BleLabScreen keeps the sharing switch, role, Bluetooth on/off state, permissions,
 * connecting flags and error text as remembered MutableState holders, seeded from PrefsStore and
 * the location manager's BLE server and client. Effects keep that state current: a broadcast
 * receiver follows the adapter switch, two coroutines react to client messages and states, and a
 * keyed effect starts or stops the server and client whenever their preconditions change. The list
 * is built by BleLabListBuilder, which receives the state holders themselves so it can read and
 * write them.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.ble.BleTrackClient
import com.belsaren.android.footprint.ble.BlePairedDevice
import com.belsaren.android.footprint.ble.BleServerState
import com.belsaren.android.footprint.ble.BleState
import com.belsaren.android.footprint.ble.DiscoveredDevice
import com.belsaren.android.footprint.location.LocationManager2
import com.belsaren.android.footprint.ui.components.BottomCloseButton
import app.prefs.PrefsStore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun BluetoothOffCard(onRequestBluetooth: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF3A2A2A)),
    ) {
        BluetoothOffContent(onRequestBluetooth = onRequestBluetooth)
    }
}

@Composable
fun PairedDeviceCard(device: BlePairedDevice, onDisconnect: () -> Unit) {
    // The value is recomputed only when lastConnectedTime changes. Date reads it as milliseconds
    // since the epoch. The pattern drops the year and seconds, so 14:05 on March 7 in the device's
    // time zone shows as 03-07 14:05.
    val dateStr = remember(device.lastConnectedTime) {
        SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(Date(device.lastConnectedTime))
    }
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF1E2A3A)),
    ) {
        PairedDeviceContent(device = device, dateStr = dateStr, onDisconnect = onDisconnect)
    }
}

@Composable
fun DiscoveredDeviceCard(device: DiscoveredDevice, isConnecting: Boolean, onConnect: () -> Unit) {
    // The whole card is clickable only while isConnecting is false, so repeated taps on a pending
    // device do not call onConnect again from the card. The same callback is also passed to the
    // content.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = !isConnecting, onClick = onConnect),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF1E2A3A)),
    ) {
        DiscoveredDeviceContent(device = device, isConnecting = isConnecting, onConnect = onConnect)
    }
}

@Composable
fun BleSyncModeCard(bleManager: BleTrackClient) {
    val prefs = PrefsStore.sharedInstance
    // This remember has no key, so the selection is read from prefs.bleSyncMode only on first
    // composition. After that it changes only through onSelectedChange.
    var selected by remember { mutableStateOf(prefs.bleSyncMode) }
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF1A2A3A)),
    ) {
        BleSyncModeContent(
            prefs = prefs,
            bleManager = bleManager,
            selected = selected,
            onSelectedChange = { selected = it },
        )
    }
}

@Composable
fun BleSettingCard(
    title: String,
    subtitle: String,
    color: Color,
    content: @Composable () -> Unit,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = color),
    ) {
        BleSettingContent(title = title, subtitle = subtitle, content = content)
    }
}

@Composable
fun BleServerStatusCard(state: BleServerState) {
    // The alpha runs from 0.6 to 1 and back, 800 ms each way, so one full pulse takes 1.6 s. It is
    // computed whatever the state, and the content decides how to use it.
    val infiniteTransition = rememberInfiniteTransition()
    val alpha by infiniteTransition.animateFloat(
        initialValue = 0.6f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(animation = tween(800), repeatMode = RepeatMode.Reverse),
    )
    // The when is used as an expression with no else, so it must cover every BleServerState
    // constant. A new constant will not compile until it is mapped here and in dotColor. CONNECTED
    // and CLIENT_CONNECTED share one label.
    val stateText = when (state) {
        BleServerState.IDLE -> stringResource(R.string.ble_server_state_idle)
        BleServerState.ADVERTISING -> stringResource(R.string.ble_server_state_advertising)
        BleServerState.CONNECTED, BleServerState.CLIENT_CONNECTED -> stringResource(R.string.ble_server_state_connected)
        BleServerState.STREAMING -> stringResource(R.string.ble_server_state_streaming)
        BleServerState.SENDING_HISTORY -> stringResource(R.string.ble_server_state_sending_history)
    }
    // STREAMING has its own label but shares the connected states' colour. Only IDLE, ADVERTISING
    // and SENDING_HISTORY get distinct colours.
    val dotColor = when (state) {
        BleServerState.IDLE -> Color.Gray
        BleServerState.ADVERTISING -> Color(0xFF4A90D9)
        BleServerState.CONNECTED, BleServerState.CLIENT_CONNECTED, BleServerState.STREAMING -> Color(0xFF24C689)
        BleServerState.SENDING_HISTORY -> Color(0xFFE8A838)
    }
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF1A3A2A)),
    ) {
        BleServerStatusContent(state = state, stateText = stateText, dotColor = dotColor, alpha = alpha)
    }
}

@Composable
fun ConnectedClientCard(device: BluetoothDevice, onDisconnect: () -> Unit) {
    val context = LocalContext.current
    // Without the connect permission on Android 12+ only the address can be shown
    val deviceName =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
            // The name can still be null with the permission granted, so the address is the
            // fallback in both branches.
            device.name ?: device.address
        } else device.address
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF1A3A2A)),
    ) {
        ConnectedClientContent(deviceName = deviceName, onDisconnect = onDisconnect)
    }
}

@Composable
fun BleClientStatusCard(
    state: BleState,
    detail: String,
    connecting: Boolean,
    onConnect: () -> Unit,
) {
    val infiniteTransition = rememberInfiniteTransition()
    val alpha by infiniteTransition.animateFloat(
        initialValue = 0.6f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(animation = tween(800), repeatMode = RepeatMode.Reverse),
    )
    val scanningText = stringResource(R.string.ble_client_state_scanning)
    val notConnectedText = stringResource(R.string.ble_client_state_not_connected)
    val connectingText = stringResource(R.string.ble_client_state_connecting)
    val connectedText = stringResource(R.string.ble_client_state_connected)
    val streamingText = stringResource(R.string.ble_client_state_streaming)
    // IDLE with the local connecting flag set is shown like SCANNING. isConnected is true only for
    // CONNECTED, RESPONDING and STREAMING. For example, state IDLE with connecting false yields
    // the not-connected label, a gray dot and false.
    val (stateText, dotColor, isConnected) = when (state) {
        BleState.IDLE ->
            if (connecting) Triple(scanningText, Color(0xFF4A90D9), false)
            else Triple(notConnectedText, Color.Gray, false)
        BleState.SCANNING -> Triple(scanningText, Color(0xFF4A90D9), false)
        BleState.CONNECTING -> Triple(connectingText, Color(0xFFE8A838), false)
        BleState.CONNECTED -> Triple(connectedText, Color(0xFF24C689), true)
        BleState.RESPONDING, BleState.STREAMING -> Triple(streamingText, Color(0xFF24C689), true)
    }
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF1A3A2A)),
    ) {
        BleClientStatusContent(
            state = state, stateText = stateText, dotColor = dotColor,
            alpha = alpha, connecting = connecting, isConnected = isConnected,
            onConnect = onConnect, detail = detail,
        )
    }
}

@Composable
fun BleLabScreen(
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val prefs = PrefsStore.sharedInstance
    // Share and role are kept as MutableState holders rather than plain delegates because the
    // holders are passed to BleLabListBuilder, which can write them.
    val shareState = remember { mutableStateOf(prefs.bleEnabled) }
    val isShareEnabled by shareState
    // An empty stored role falls back to "client". The start effect below treats every value other
    // than "client" as the server role.
    val roleState = remember { mutableStateOf(if (prefs.bleRole.isEmpty()) "client" else prefs.bleRole) }
    val role by roleState
    // This is null when the service is not a BluetoothManager or the device has no adapter. The
    // adapter?.isEnabled == true check then starts bluetoothState as false.
    val adapter = remember {
        (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
    }
    val bluetoothState = remember { mutableStateOf(adapter?.isEnabled == true) }
    var isBluetoothEnabled by bluetoothState
    val locationManager = remember { LocationManager2.getInstance(context) }

    // bleService is the server side. Its state and peer list feed the server cards.
    val bleService = locationManager.bleService
    // The server's devices are the connected peers.
    val discoveredDevices = bleService.devicesFlow.collectAsState()
    val serverState = bleService.stateFlow.collectAsState()

    // bleManager is the client side, exposing its state, scan results and paired devices as flows
    // collected below.
    val bleManager = locationManager.bleManager
    val bleState = bleManager.state.collectAsState()
    // The status card names the device while connected.
    val connectedDeviceName = remember {
        derivedStateOf {
            if (bleState.value == BleState.CONNECTED || bleState.value == BleState.STREAMING) bleManager.lastDevice?.address else null
        }
    }

    // connecting and connectingAddress are passed to the list builder and cleared by the
    // coroutines below. connectingAddress picks the one device card shown as connecting.
    val connecting = remember { mutableStateOf(false) }
    val connectingAddress = remember { mutableStateOf<String?>(null) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // Collected from the client, so forgetting a device updates the list at once.
    val historyDevices = bleManager.pairedDevices.collectAsState()

    // Follows the system Bluetooth on/off switch while the screen is shown
    DisposableEffect(context) {
        // A missing EXTRA_STATE defaults to ERROR. Only STATE_ON counts as enabled, so the
        // turning-on and turning-off phases and errors all read as off, which in turn stops
        // sharing through the start effect.
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(receiverContext: Context?, intent: Intent?) {
                if (intent?.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                    val btState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                    isBluetoothEnabled = btState == BluetoothAdapter.STATE_ON
                }
            }
        }
        // Registered on the composition's context and unregistered in onDispose, so the receiver
        // lives only while the screen is shown. A new context key re-registers it.
        context.registerReceiver(receiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
        onDispose {
            context.unregisterReceiver(receiver)
        }
    }

    // Collects the client's messages for as long as the screen is shown. A message clears
    // connectingAddress so the device card that was waiting becomes tappable again, and is shown
    // on the error card.
    LaunchedEffect(Unit) {
        ConnectionErrorCoroutine(bleManager, errorMessage, connectingAddress).run()
    }

    // This effect only runs again when bleState changes: it clears the scanning flag and the
    // pending address as the client's state moves.
    LaunchedEffect(bleState.value) {
        BleStateEffectCoroutine(bleState, connecting, connectingAddress).run()
    }

    LaunchedEffect(Unit) {
        // initBle runs once when the screen enters composition, whether or not permissions are
        // granted yet. The permission callback below calls it again after a grant.
        locationManager.initBle()
    }

    val bleDevices = bleManager.discoveredDevices.collectAsState()

    // Before Android 12 these runtime permissions do not exist, so the check passes. From Android
    // 12 on, scan, connect and advertise must all be granted. The check runs once at first
    // composition, and afterwards the value changes only through the launcher result.
    val permissionsState = remember {
        mutableStateOf(
            Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED &&
             ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED &&
             ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADVERTISE) == PackageManager.PERMISSION_GRANTED)
        )
    }
    var permissionsGranted by permissionsState

    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions(),
    ) { permissions ->
        permissionsGranted = permissions.values.all { it }
        // permissionsGranted was just set from the result map; all() on an empty map yields true.
        // initBle is repeated only when sharing and Bluetooth are also on.
        if (permissionsGranted && isShareEnabled && isBluetoothEnabled) {
            locationManager.initBle()
        }
    }

    // Starts the role that is selected once sharing, permissions and Bluetooth allow it
    LaunchedEffect(isShareEnabled, role, permissionsGranted, isBluetoothEnabled) {
        // Reruns whenever any of the four keys changes. In each branch the other side is stopped
        // before the selected one starts, so this effect never leaves server and client started
        // together. For example, switching Bluetooth off with role "server" stops the server and
        // disconnects the client.
        if (!isShareEnabled || !permissionsGranted || !isBluetoothEnabled) {
            bleService.stop()
            bleManager.disconnect(true)
        } else if (role == "client") {
            bleService.stop()
            locationManager.startBleClient()
        } else {
            bleManager.disconnect(true)
            locationManager.startBleServer()
        }
    }

    // Resolved during composition and passed to the list builder as plain text.
    val errorBtOff = stringResource(R.string.ble_error_bt_off)
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Color(0xFF0F1419)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.lab_ble_share_title),
            color = Color.White,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(start = 16.dp, top = 60.dp, end = 16.dp, bottom = 8.dp),
        )

        Text(
            text = stringResource(R.string.lab_ble_share_desc),
            color = Color.White.copy(alpha = 0.5f),
            fontSize = 13.sp,
            lineHeight = 18.sp,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        )

        // The permission card is shown only while permissions are missing. PermissionCardContent
        // builds its body around the launcher.
        if (!permissionsGranted) {
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFF3A2A2A)),
                content = PermissionCardContent(permissionLauncher),
            )
        }

        // weight(1f) gives the list the height left between the header texts and the close button,
        // which keeps the button at the bottom. The builder gets the state holders rather than
        // their values, so its items see current values and can update them.
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = BleLabListBuilder(
                shareState, prefs, bleManager, roleState, permissionsState, bluetoothState, context,
                serverState, discoveredDevices, bleService, errorBtOff, connecting, errorMessage,
                bleState, connectedDeviceName, bleDevices, connectingAddress, historyDevices,
            ),
        )

        val closeText = stringResource(R.string.btn_back)
        // CenterHorizontally overrides the Column's Start alignment for this child only.
        BottomCloseButton(
            text = closeText,
            onClick = onBackClick,
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(bottom = 40.dp),
        )
    }
}
