/*
 * Packs two dialog callbacks into one Function0, chosen by mode. Mode 0 removes a paired BLE
 * device through a client. Any other mode sets a flag state to false and then runs the function
 * held in a second state.
 */
package com.belsaren.android.footprint.ui.components.labScreen;

import androidx.compose.runtime.MutableState;

import com.belsaren.android.footprint.ble.BlePairedDevice;
import com.belsaren.android.footprint.ble.BleTrackClient;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class BleDeviceDialogAction implements Function0 {

    public final int mode;
    public final Object first;
    public final Object second;

    public BleDeviceDialogAction(int mode, Object first, Object second) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    public Object invoke() {
        Object value;
        switch(this.mode) {
            case 0:
                value = this.first;
                Object device = this.second;
                return BleLabScreenKt$BleLabScreen$6$2$1$11.removePairedDevice((BleTrackClient)value, (BlePairedDevice)device);
            default:
                ((MutableState)this.first).setValue(Boolean.FALSE);
                // The flag is cleared before the stored function runs, so that function already
                // sees false. The second state must hold a Function0, or the cast throws.
                value = this.second;
                ((Function0)((MutableState)value).getValue()).invoke();
                return Unit.INSTANCE;
        }
    }
}
