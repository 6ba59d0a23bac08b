/*
 * Runs one of three selections that also need a BleTrackClient, picked by mode. Mode 0 selects the
 * server role, mode 1 the server sync mode, and any other value the client sync mode. The prefs,
 * client and state are passed in that order, and the callee's result is returned as is.
 */
package com.belsaren.android.footprint.ui.components.labScreen;

import androidx.compose.runtime.MutableState;

import app.prefs.PrefsStore;
import com.belsaren.android.footprint.ble.BleTrackClient;

import kotlin.jvm.functions.Function0;

public final class BleSyncModeStateSupplier implements Function0 {

    public final int mode;
    public final PrefsStore prefs;
    public final BleTrackClient client;
    public final MutableState state;

    /**
     * mode comes from the caller and is not range checked, so any value above 1 takes the client
     * sync mode branch.
     */
    public BleSyncModeStateSupplier(PrefsStore prefs, BleTrackClient client, MutableState state, int mode) {
        this.mode = mode;
        this.prefs = prefs;
        this.client = client;
        this.state = state;
    }

    public Object invoke() {
        MutableState state;
        switch(this.mode) {
            case 0:
                state = this.state;
                return BleLabScreenKt$BleLabScreen$6$2$1$3$1.selectServerRole(this.prefs, this.client, state);
            case 1:
                state = this.state;
                return BleLabScreenKt$BleSyncModeCard$1.selectServerSyncMode(this.prefs, this.client, state);
            default:
                state = this.state;
                return BleLabScreenKt$BleSyncModeCard$1.selectClientSyncMode(this.prefs, this.client, state);
        }
    }
}
