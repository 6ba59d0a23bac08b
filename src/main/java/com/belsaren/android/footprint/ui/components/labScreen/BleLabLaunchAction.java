/*
 * Puts two deferred actions for the BLE lab and the permission screens behind one Function0. Each
 * constructor fixes the mode and decides what the shared source and extra fields hold. In mode 0
 * they hold an address string and a BleTrackClient for the scan toggle. In mode 1 they hold a
 * Context and a fourth MutableState for a permission refresh. invoke casts those fields back by
 * mode, so it relies on the constructor that set that mode.
 */
package com.belsaren.android.footprint.ui.components.labScreen;

import android.content.Context;

import androidx.compose.runtime.MutableState;

import com.belsaren.android.footprint.ble.BleTrackClient;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class BleLabLaunchAction implements Function0 {

    public final int mode;
    public final Object source;
    public final MutableState firstState;
    public final MutableState secondState;
    public final MutableState thirdState;
    /**
     * Holds the BleTrackClient in mode 0 and the fourth MutableState in mode 1.
     */
    public final Object extra;

    public BleLabLaunchAction(String address, BleTrackClient client, MutableState firstState, MutableState secondState, MutableState thirdState) {
        this.mode = 0;
        this.source = address;
        this.extra = client;
        this.firstState = firstState;
        this.secondState = secondState;
        this.thirdState = thirdState;
    }

    public BleLabLaunchAction(Context context, MutableState firstState, MutableState secondState, MutableState thirdState, MutableState fourthState) {
        this.mode = 1;
        this.source = context;
        this.firstState = firstState;
        this.secondState = secondState;
        this.thirdState = thirdState;
        this.extra = fourthState;
    }

    public Object invoke() {
        MutableState firstState;
        MutableState secondState;
        MutableState thirdState;
        switch(this.mode) {
            case 0:
                String address = (String)this.source;
                BleTrackClient client = (BleTrackClient)this.extra;
                firstState = this.firstState;
                secondState = this.secondState;
                thirdState = this.thirdState;
                // Returns whatever onScanToggleClick returns. The address goes first, then the
                // client and the three states in stored order.
                return BleLabScreenKt$BleLabScreen$6$2$1$7.onScanToggleClick(address, client, firstState, secondState, thirdState);
            default:
                Context context = (Context)this.source;
                firstState = this.firstState;
                secondState = this.secondState;
                thirdState = this.thirdState;
                MutableState fourthState = (MutableState)this.extra;
                // The refresh call returns nothing here, so this branch supplies Unit itself.
                PermissionCheckScreenKt.refreshPermissionState(context, firstState, secondState, thirdState, fourthState);
                return Unit.INSTANCE;
        }
    }
}
