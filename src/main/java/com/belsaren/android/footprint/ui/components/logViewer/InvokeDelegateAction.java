/*
 * Wraps another no-argument function: it calls that function and discards the result, so a
 * completed call returns Unit to the caller.
 */
package com.belsaren.android.footprint.ui.components.logViewer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class InvokeDelegateAction implements Function0 {
    public final Function0 action;

    public InvokeDelegateAction(Function0 action) {
        this.action = action;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        this.action.invoke();
        return Unit.INSTANCE;
    }
}
