/*
 * Wraps a single MutableState and, by mode, closes the photo clear dialog through a helper (0),
 * stores false (1 and 2), stores true (3), or sets false through DialogStateController (any other
 * value). Only mode 0 returns something other than Unit.
 */
package com.belsaren.android.footprint.ui.components;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class StateSetterAction implements Function0 {
    public final int mode;
    public final MutableState state;

    public StateSetterAction(MutableState mutableState, int i) {
        this.mode = i;
        this.state = mutableState;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                // The helper's result is returned directly, and the state is handed over rather
                // than written here.
                return PhotoImportScreenKt$PhotoImportScreen$5.closeClearDialog(this.state);
            case 1:
                this.state.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 2:
                this.state.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 3:
                this.state.setValue(Boolean.TRUE);
                return Unit.INSTANCE;
            default:
                // Unlike modes 1 and 2, the false value is written through DialogStateController
                // rather than by setValue on the state.
                DialogStateController.setBooleanState(this.state, false);
                return Unit.INSTANCE;
        }
    }
}
