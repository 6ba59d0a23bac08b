/*
 * Wraps one click action that depends on the mode fixed at construction: it either runs a stored
 * callback with a stored MapLayerModel, or runs the first non-null of two stored no-argument
 * callbacks.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class DismissAction implements Function0 {
    public final int mode;
    public final z2.f primary;
    public final Object fallback;


    public DismissAction(z2.f function0, Object function1, int i) {
        this.mode = i;
        this.primary = function0;
        this.fallback = function1;
    }

    @Override
    public final Object invoke() {
        // Any non-zero mode treats primary as a one-argument callback and fallback as its
        // MapLayerModel argument.
        if (this.mode != 0) {
            ((Function1) this.primary).invoke((MapLayerModel) this.fallback);
            return Unit.INSTANCE;
        }

        // Prefer the primary action and fall back to the second one when it is absent
        Function0 function0 = (Function0) this.primary;
        // The assignment inside the condition reads fallback only when primary is null; if both
        // are null, nothing runs.
        if (function0 == null && (function0 = (Function0) this.fallback) == null) {
            return Unit.INSTANCE;
        }
        function0.invoke();
        return Unit.INSTANCE;
    }
}
