/*
 * One callback class that serves two call sites, with the mode set by whichever public constructor
 * built it. Mode 0 treats its argument as a Boolean and passes it to onBleToggled. Mode 1 treats
 * its argument as a permission-result map and writes the outcome to grantedState. It refreshes
 * location only when the granted flag, bleGrantedState and the Bluetooth state held in controller
 * all pass their read helpers.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import android.Manifest
import android.os.Build
import androidx.compose.runtime.MutableState
import app.prefs.PrefsStore
import com.belsaren.android.footprint.ble.BleTrackClient
import com.belsaren.android.footprint.location.LocationManager2

class PermissionResultCallback private constructor(private val mode: Int, private val grantedState: MutableState<Boolean>, private val bleGrantedState: MutableState<Boolean>, private val target: Any, private val controller: Any) : Function1<Any?, Any> {
    constructor(prefs: PrefsStore, client: BleTrackClient, grantedState: MutableState<Boolean>, bleGrantedState: MutableState<Boolean>) : this(0, grantedState, bleGrantedState, prefs, client)
    constructor(locationManager: LocationManager2, grantedState: MutableState<Boolean>, bleGrantedState: MutableState<Boolean>, controller: MutableState<Boolean>) : this(1, grantedState, bleGrantedState, locationManager, controller)

    override fun invoke(p1: Any?): Any {
        return when (mode) {
            0 -> onBleToggled(target as PrefsStore, controller as BleTrackClient, grantedState, bleGrantedState, p1 as Boolean)
            else -> {
                @Suppress("UNCHECKED_CAST")
                val result = p1 as Map<String, Boolean>
                // From API 31, all three runtime Bluetooth permissions must be present and true. A
                // missing key reads as null and fails, so {SCAN=true, CONNECT=true} alone gives
                // false. Earlier versions have no such runtime permissions, so the flag is simply
                // set to true.
                if (Build.VERSION.SDK_INT >= 31) {
                    grantedState.value =
                        (result[Manifest.permission.BLUETOOTH_SCAN] == true) &&
                            (result[Manifest.permission.BLUETOOTH_CONNECT] == true) &&
                            (result[Manifest.permission.BLUETOOTH_ADVERTISE] == true)
                } else {
                    grantedState.value = true
                }
                if (readPermissionsGranted(grantedState) && readSharedFlag(bleGrantedState) && readBluetoothEnabled(controller as MutableState<Boolean>)) {
                    (target as LocationManager2).refreshLocation()
                }
                Unit
            }
        }
    }
}
