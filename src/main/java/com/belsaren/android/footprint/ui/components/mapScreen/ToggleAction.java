/*
 * Turns a click into a change notification by passing the opposite of the captured checked value
 * to onChanged.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ToggleAction implements Function0 {
    public final Function1 onChanged;
    public final int mode;
    public final boolean checked;


    public ToggleAction(int mode, boolean checked, Function1 function1) {
        this.mode = mode;
        this.onChanged = function1;
        this.checked = checked;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0:
                Function1 function1 = this.onChanged;
                // The negation uses the value captured at construction: checked true sends false
                // and checked false sends true, however often invoke runs.
                Boolean newValue = !this.checked;
                function1.invoke(newValue);
                return Unit.INSTANCE;
            default:
                Function1 function12 = this.onChanged;
                Boolean newValue2 = !this.checked;
                function12.invoke(newValue2);
                return Unit.INSTANCE;
        }
    }
}
