/*
 * A no-argument action that works in one of three modes. Modes 0 and 1 run a Function0 only when
 * the flag x is false; mode 1 also skips a null callback. Mode 2, which only the Function1
 * constructor sets, calls a Function1 with the negated flag, so the callback sees the toggled
 * value.
 */
package com.belsaren.android.footprint.ui.components;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class CallbackInvoker implements Function0 {
    public final int curveShape;
    public final z2.f negX;
    public final boolean x;

    /**
     * Fixes mode 2, so invoke always passes !z to this callback.
     */
    public CallbackInvoker(Function1 function1, boolean z) {
        this.curveShape = 2;
        this.negX = function1;
        this.x = z;
    }

    /**
     * Accepts any selector. A value other than 0 or 1 reaches the default branch, which casts the
     * stored function to Function1.
     */
    public CallbackInvoker(boolean z, int i, Function0 function0) {
        this.curveShape = i;
        this.x = z;
        this.negX = function0;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.curveShape) {
            case 0:
                // Unlike mode 1, this branch does not check for null, so a null callback throws
                // NullPointerException when x is false.
                if (!this.x) {
                    ((Function0) this.negX).invoke();
                }
                return Unit.INSTANCE;
            case 1:
                if (!this.x) {
                    Function0 callback = (Function0) this.negX;
                    if (callback != null) {
                        callback.invoke();
                    }
                }
                return Unit.INSTANCE;
            default:
                {
                    // The flag is negated before the call: with x true the callback gets false,
                    // and with x false it gets true.
                    Boolean toggled = !this.x;
                    ((Function1) this.negX).invoke(toggled);
                    return Unit.INSTANCE;
                }
        }
    }
}
