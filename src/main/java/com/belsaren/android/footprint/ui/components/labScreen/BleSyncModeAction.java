/*
 * Runs one of three preference selections for the BLE sync mode, picked by mode. Mode 0 selects
 * the client role, mode 1 the after-connected mode, and any other value the after-connected
 * option. Each call gets the same PrefsStore and MutableState, and its result is returned
 * unchanged.
 */
package com.belsaren.android.footprint.ui.components.labScreen;

import androidx.compose.runtime.MutableState;

import app.prefs.PrefsStore;

import kotlin.jvm.functions.Function0;

public final class BleSyncModeAction implements Function0 {

    public final int mode;
    public final PrefsStore prefs;
    public final MutableState state;

    public BleSyncModeAction(PrefsStore prefs, MutableState state, int mode) {
        this.mode = mode;
        this.prefs = prefs;
        this.state = state;
    }

    public Object invoke() {
        switch(this.mode) {
            case 0:
                return BleLabScreenKt$BleLabScreen$6$2$1$3$1.selectClientRole(this.prefs, this.state);
            case 1:
                return BleLabScreenKt$BleSyncModeCard$1.selectAfterConnectedMode(this.prefs, this.state);
            default:
                return BleLabScreenKt$BleSyncModeCard$1.selectAfterConnectedOption(this.prefs, this.state);
        }
    }
}
