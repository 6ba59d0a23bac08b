/*
 * Multiplexes nine zero-argument actions by kind. Kind 0 hands the target to invokeCallback. Kinds
 * 1 to 7 call the target as a Function0 and return Unit. Every other kind reads the target as a
 * List and returns its size.
 */
package com.belsaren.android.footprint.ui.components.runningMode;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class RunningInvokeAction implements Function0 {
    public final int kind;
    /**
     * Holds a Function0 for kinds 0 to 7 and a List for any other kind.
     */
    public final Object target;

    public RunningInvokeAction(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return RunningActiveViewKt$RunningActiveView$6.invokeCallback((Function0) this.target);
            case 1:
                ((Function0) this.target).invoke();
                return Unit.INSTANCE;
            case 2:
                ((Function0) this.target).invoke();
                return Unit.INSTANCE;
            case 3:
                ((Function0) this.target).invoke();
                return Unit.INSTANCE;
            case 4:
                ((Function0) this.target).invoke();
                return Unit.INSTANCE;
            case 5:
                ((Function0) this.target).invoke();
                return Unit.INSTANCE;
            case 6:
                ((Function0) this.target).invoke();
                return Unit.INSTANCE;
            case 7:
                ((Function0) this.target).invoke();
                return Unit.INSTANCE;
            // Returns the size boxed as an Integer, so a three-element list yields 3 and an empty
            // list yields 0. Negative kinds also land here.
            default:
                return Integer.valueOf(((List) this.target).size());
        }
    }
}
