/*
 * Hides the software keyboard if a controller was supplied, then runs the onDone callback and
 * returns Unit. Because of this order, the keyboard is asked to close before onDone does anything.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import androidx.compose.ui.platform.SoftwareKeyboardController;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class HideKeyboardAction implements Function0 {
    // Both modes behave the same
    public final int mode;
    /**
     * Null is accepted; the hide step is then skipped and only onDone runs.
     */
    public final SoftwareKeyboardController keyboardController;
    /**
     * This is invoked unconditionally in every mode, so it must not be null.
     */
    public final Function0 onDone;

    public HideKeyboardAction(SoftwareKeyboardController keyboardController, Function0 onDone, int mode) {
        this.mode = mode;
        this.keyboardController = keyboardController;
        this.onDone = onDone;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.mode) {
            case 0: {
                SoftwareKeyboardController keyboardController = this.keyboardController;
                if (keyboardController != null) {
                    keyboardController.hide();
                }
                this.onDone.invoke();
                return Unit.INSTANCE;
            }
            default: {
                SoftwareKeyboardController keyboardController2 = this.keyboardController;
                if (keyboardController2 != null) {
                    keyboardController2.hide();
                }
                this.onDone.invoke();
                return Unit.INSTANCE;
            }
        }
    }
}
