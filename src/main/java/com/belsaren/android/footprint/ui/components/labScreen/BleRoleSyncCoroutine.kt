package com.belsaren.android.footprint.ui.components.labScreen

import android.content.Intent
import android.location.Location

import androidx.compose.runtime.MutableState

import com.belsaren.android.footprint.ble.BleTrackClient
import com.belsaren.android.footprint.ble.BleTrackServer
import com.belsaren.android.footprint.location.LocationManager2

/** Effect that keeps the selected BLE role and the local server/client in sync.
 *
 *  Three observable inputs feed the decision:
 *
 *   1. Whether BLE is enabled.
 *   2. Whether the required BT permissions are granted.
 *   3. Whether the Bluetooth adapter is on.
 *
 *  When the server role is selected AND all three conditions are true, it grabs
 *  the last known location and starts the server + foreground service. In every
 *  other case it stops the server (and its foreground service) and — if the
 *  preconditions are met but the selected role is "client" — refreshes the
 *  location. If the adapter itself is off it also disconnects the client. */
internal class BleRoleSyncCoroutine(
    private val locationManager: LocationManager2,
    private val server: BleTrackServer,
    private val client: BleTrackClient,
    private val bleEnabled: MutableState<Boolean>,
    private val hasBtPermission: MutableState<Boolean>,
    private val isBluetoothOn: MutableState<Boolean>,
    private val selectedRole: MutableState<String>
) {
    public suspend fun run() {
        // All four conditions must hold. If any is false, the server is stopped below.
        val tracking = readSharedFlag(bleEnabled) && readPermissionsGranted(hasBtPermission) &&
            readBluetoothEnabled(isBluetoothOn) && selectedRole.value == "server"
        if (tracking) {
            var loc = locationManager.lastLocation
            // Without a last known location the server still starts, using a placeholder at
            // latitude 0, longitude 0, stamped with the current time.
            if (loc == null) {
                loc = Location("ble").apply {
                    latitude = 0.0
                    longitude = 0.0
                    time = System.currentTimeMillis()
                }
            }
            // The start time is taken separately from the location's own time.
            val t = System.currentTimeMillis()
            server.start(t, loc)
            server.startBleForegroundService()
        } else {
            // The server and its foreground service are both stopped on every pass through this
            // branch, even when neither was running.
            server.stop()
            val svc = locationManager.context
            svc.stopService(Intent(svc, BleTrackServer.BleForegroundService::class.java))
            // These are the same checks as above but for the client role. Only then is the
            // location refreshed.
            if (readSharedFlag(bleEnabled) && readPermissionsGranted(hasBtPermission) &&
                readBluetoothEnabled(isBluetoothOn) && selectedRole.value == "client"
            ) {
                locationManager.refreshLocation()
            }
            // The client is disconnected only when the adapter is off. With the adapter on,
            // disabling BLE or switching roles leaves the client connected.
            if (!readBluetoothEnabled(isBluetoothOn)) {
                client.disconnect(true)
            }
        }
    }
}
