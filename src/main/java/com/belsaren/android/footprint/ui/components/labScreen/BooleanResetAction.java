/*
 * Implements a no-argument callback over one captured MutableState, with the constructor's mode
 * choosing the body. Modes 0 to 2 pass the state to static lambda helpers of the BLE lab and night
 * low-power screens and return whatever they return. Modes 3 and above write Boolean.FALSE into
 * the state and return Unit.
 */
package com.belsaren.android.footprint.ui.components.labScreen;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class BooleanResetAction implements Function0 {
    // Selects which lambda body this instance runs
    public final int mode;
    /**
     * Every mode uses this state, and modes 3 and above store a Boolean in it.
     */
    public final MutableState state;

    public BooleanResetAction(MutableState mutableState, int i) {
        this.mode = i;
        this.state = mutableState;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                return BleLabScreenKt$BleLabScreen$6$2$1$9$1.clearConnectionError$lambda$1(state);
            case 1:
                return NightLowPowerModeScreenKt$NightLowPowerModeScreen$1$1$2.invoke$lambda$0(state);
            case 2:
                return NightLowPowerModeScreenKt$NightLowPowerModeScreen$1$1$2.invoke$lambda$1(state);
            case 3:
                state.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 4:
                state.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            default:
                state.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
        }
    }
}
