/*
 * Function0 that calls the stored Function1 with the stored int boxed to Integer and returns Unit
 * whatever the callback returns; a value of 3 gives callback.invoke(3).
 */
package com.belsaren.android.footprint.ui.components.aboutScreen;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class IntegerCallback implements Function0 {
    public final Function1 callback;
    public final int value;

    public IntegerCallback(Function1 callback, int value) {
        this.callback = callback;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        final Integer value = this.value;
        this.callback.invoke(value);
        return Unit.INSTANCE;
    }
}
