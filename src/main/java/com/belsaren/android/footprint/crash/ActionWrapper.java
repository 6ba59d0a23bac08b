/*
 * Wraps a Function0 and runs it, always returning Unit. Both kinds behave the same way: each reads
 * CrashActivity.initMarker into an unused local, then invokes the wrapped action and discards
 * whatever it returned.
 */
package com.belsaren.android.footprint.crash;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ActionWrapper implements Function0 {
    public final int kind;
    public final Function0 action;

    public ActionWrapper(Function0 function0, int kind) {
        this.kind = kind;
        this.action = function0;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                int i = CrashActivity.initMarker;
                this.action.invoke();
                return Unit.INSTANCE;
            default:
                int i2 = CrashActivity.initMarker;
                this.action.invoke();
                return Unit.INSTANCE;
        }
    }
}
