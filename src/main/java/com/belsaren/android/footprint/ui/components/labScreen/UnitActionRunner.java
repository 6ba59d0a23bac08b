/*
 * Wraps a Function0 so that calling it runs the action and yields Unit, whatever the action itself
 * returned.
 */
package com.belsaren.android.footprint.ui.components.labScreen;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class UnitActionRunner implements Function0 {

    public final int mode;
    public final Function0 action;

    /**
     * mode only selects a branch. Every branch, including the default, invokes the action once and
     * returns Unit.INSTANCE, so the action's own result is dropped.
     */
    public UnitActionRunner(Function0 action, int mode) {
        this.mode = mode;
        this.action = action;
    }

    public Object invoke() {
        Function0 action;
        switch(this.mode) {
            case 0:
                action = this.action;
                action.invoke();
                return Unit.INSTANCE;
            case 1:
                action = this.action;
                action.invoke();
                return Unit.INSTANCE;
            case 2:
                action = this.action;
                action.invoke();
                return Unit.INSTANCE;
            default:
                action = this.action;
                action.invoke();
                return Unit.INSTANCE;
        }
    }
}
