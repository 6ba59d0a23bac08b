/*
 * Defers one of two BLE lab starts until invoked. Mode 0 treats target as an activity result
 * launcher and launches the Bluetooth permission request. Any other mode treats target as a
 * BleTrackClient and starts a scan.
 */
package com.belsaren.android.footprint.ui.components.labScreen;

import androidx.activity.compose.ManagedActivityResultLauncher;

import com.belsaren.android.footprint.ble.BleTrackClient;

import kotlin.jvm.functions.Function0;

public final class BleLabScreenSupplier implements Function0 {

    public final int mode;
    public final Object target;

    /**
     * The target must match the mode given here, because invoke casts it unchecked and a mismatch
     * throws ClassCastException.
     */
    public BleLabScreenSupplier(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    public Object invoke() {
        switch(this.mode) {
            case 0:
                ManagedActivityResultLauncher launcher = (ManagedActivityResultLauncher)this.target;
                return BleLabScreenKt$BleLabScreen$6$1.launchBluetoothPermissions(launcher);
            default:
                BleTrackClient client = (BleTrackClient)this.target;
                return BleLabScreenKt$BleLabScreen$6$2$1$8.startScan(client);
        }
    }
}
