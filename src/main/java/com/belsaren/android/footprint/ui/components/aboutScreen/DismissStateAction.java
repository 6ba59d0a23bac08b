/*
 * Function0 that returns showBeianDialog's result for the stored MutableState when kind is 0, and
 * for every other kind sets that state to false and returns Unit.
 */
package com.belsaren.android.footprint.ui.components.aboutScreen;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DismissStateAction implements Function0 {
    public final int kind;
    public final MutableState dialogState;

    public DismissStateAction(MutableState dialogState, int kind) {
        this.kind = kind;
        this.dialogState = dialogState;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            // Kind 1 and the default branch are identical, so any nonzero kind just writes false.
            default: {
                this.dialogState.setValue(false);
                return Unit.INSTANCE;
            }
            case 0: {
                return AboutScreenKt$AboutScreen$2$1$1$1.showBeianDialog(this.dialogState);
            }
            case 1: {
                this.dialogState.setValue(false);
                return Unit.INSTANCE;
            }
        }
    }
}
