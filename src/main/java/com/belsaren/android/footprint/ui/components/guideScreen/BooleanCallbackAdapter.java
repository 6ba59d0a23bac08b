/*
 * Adapts a one-argument Boolean callback. Kind 0 unboxes the argument and passes it, with the
 * MutableState target, to setFlag. Any other kind treats the target as an optional Function0.
 */
package com.belsaren.android.footprint.ui.components.guideScreen;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class BooleanCallbackAdapter implements Function1 {
    public final int kind;
    public final Object target;

    public BooleanCallbackAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object p1) {
        switch (this.kind) {
            case 0:
                // A null or non-Boolean argument throws here during unboxing, before setFlag is
                // called.
                return GuideScreenKt$SecondGuidePage$1.setFlag((MutableState) this.target, ((Boolean) p1).booleanValue());
            default:
                // The boolean argument is ignored; only the optional callback runs
                Function0 callback = (Function0) this.target;
                if (callback != null) callback.invoke();
                return Unit.INSTANCE;
        }
    }
}
