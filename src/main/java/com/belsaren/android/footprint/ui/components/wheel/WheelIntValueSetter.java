/*
 * Receives a pair of ints from a wheel and writes the second one, the selected value, into the
 * shared MutableIntState. Every kind does the same thing, so one instance type can serve several
 * wheels that each own a separate state.
 */
package com.belsaren.android.footprint.ui.components.wheel;

import androidx.compose.runtime.MutableIntState;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class WheelIntValueSetter implements Function2 {
    public final int kind;
    /**
     * State owned by the caller. Writing it notifies any composition that reads it.
     */
    public final MutableIntState selectedIndex;

    public WheelIntValueSetter(MutableIntState selectedIndex, int kind) {
        this.kind = kind;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public final Object invoke(Object previous, Object selected) {
        // Both arguments must be Numbers. Their int values are taken, so a Long or Double is
        // truncated.
        invoke(((Number) previous).intValue(), ((Number) selected).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(int previous, int selected) {
        // Each branch, including default, stores selected, so the value of kind does not change
        // the result.
        switch (this.kind) {
            case 0:
                this.selectedIndex.setIntValue(selected);
                return;
            case 1:
                this.selectedIndex.setIntValue(selected);
                return;
            case 2:
                this.selectedIndex.setIntValue(selected);
                return;
            case 3:
                this.selectedIndex.setIntValue(selected);
                return;
            case 4:
                this.selectedIndex.setIntValue(selected);
                return;
            case 5:
                this.selectedIndex.setIntValue(selected);
                return;
            case 6:
                this.selectedIndex.setIntValue(selected);
                return;
            default:
                this.selectedIndex.setIntValue(selected);
                return;
        }
    }
}
