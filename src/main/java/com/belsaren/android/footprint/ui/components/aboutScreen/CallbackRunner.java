/*
 * Function0 that calls the wrapped callback, discards its result and returns Unit. The switch on
 * kind has three branches that all do the same, so every kind value, unexpected ones included,
 * behaves identically.
 */
package com.belsaren.android.footprint.ui.components.aboutScreen;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CallbackRunner implements Function0 {
    public final int kind;
    public final Function0 callback;

    public CallbackRunner(Function0 callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 1: {
                this.callback.invoke();
                return Unit.INSTANCE;
            }
            case 2: {
                this.callback.invoke();
                return Unit.INSTANCE;
            }
            default: {
                this.callback.invoke();
                return Unit.INSTANCE;
            }
        }
    }
}
