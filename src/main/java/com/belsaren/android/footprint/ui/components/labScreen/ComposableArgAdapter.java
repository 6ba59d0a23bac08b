/*
 * Adapts four composables to the (Composer, Int) shape of Function2, so each can be drawn later
 * with the argument captured at construction. The mode picks both the composable and how argument
 * is cast. Mode 0 gives the client status card with a BleTrackClient, mode 1 the server status
 * card with a BleServerState, and mode 2 a settings card with a ComposableLambda. Any other value
 * gives the experiments list with a Context.
 */
package com.belsaren.android.footprint.ui.components.labScreen;

import android.content.Context;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.internal.ComposableLambda;

import com.belsaren.android.footprint.ble.BleServerState;
import com.belsaren.android.footprint.ble.BleTrackClient;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ComposableArgAdapter implements Function2 {

    public final int mode;
    public final Object argument;
    public final int changedFlags;

    public ComposableArgAdapter(Object argument, int changedFlags, int mode) {
        this.mode = mode;
        this.argument = argument;
        this.changedFlags = changedFlags;
    }

    public Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer)composerArg;
        Number changed = (Number)changedArg;
        switch(this.mode) {
            case 0:
                changed.intValue();
                // The forwarded flags come from the constructor, not from the Int passed in. Bit 0
                // is forced on before updateChangedFlags, so captured flags of 6 become 7 and
                // flags of 7 stay 7. Every branch follows the same rule.
                BleLabScreenKt.clientStatusCard((BleTrackClient)this.argument, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            case 1:
                changed.intValue();
                BleLabScreenKt.serverStatusCard((BleServerState)this.argument, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            case 2:
                changed.intValue();
                LabScreenComponentsKt.SettingsCard((ComposableLambda)this.argument, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            default:
                changed.intValue();
                LabScreenKt.LabExperimentsList((Context)this.argument, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
        }
    }
}
