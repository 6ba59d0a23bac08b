/*
 * Click action that flips a boolean through onToggle only when at least one of two flags is set;
 * otherwise it does nothing, and it returns Unit either way.
 */
package com.belsaren.android.footprint.ui.components;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ConditionalToggleAction implements Function0 {
    public final boolean isFirstActive;
    public final boolean isSecondActive;
    public final Function1 onToggle;
    public final boolean current;

    public ConditionalToggleAction(boolean isFirstActive, boolean isSecondActive, Function1 onToggle, boolean current) {
        this.isFirstActive = isFirstActive;
        this.isSecondActive = isSecondActive;
        this.onToggle = onToggle;
        this.current = current;
    }

    @Override
    public final Object invoke() {
        // With current true and either flag set, onToggle receives false; with both flags false
        // the call is skipped.
        if (this.isFirstActive || this.isSecondActive) {
            this.onToggle.invoke(!this.current);
        }
        return Unit.INSTANCE;
    }
}
