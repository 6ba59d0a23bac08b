/*
 * Runs one of two no-argument handlers by kind: 0 calls emptyAction and 1 calls onNoOpClick. Any
 * other kind returns Unit directly without calling anything.
 */
package com.belsaren.android.footprint.ui.components.runningMode;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class RunningNoArgAction implements Function0 {
    // Selects which lambda body this instance runs.
    public final int kind;

    public RunningNoArgAction(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                return RunningActiveViewKt$RunningActiveView$6.emptyAction();
            case 1:
                return RunningModeScreenKt$RunningModeStartView$2.onNoOpClick();
            default:
                return unit;
        }
    }
}
