/*
 * Routes a vertical drag event, made of a PointerInputChange and a float amount, to a handler
 * chosen by kind. Kind 0 goes to the RunningActiveView handler, and any other kind goes to the
 * RunningModeStartView handler.
 */
package com.belsaren.android.footprint.ui.components.runningMode;

import androidx.compose.ui.input.pointer.PointerInputChange;

import kotlin.jvm.functions.Function2;

public final class RunningPointerDragLambda implements Function2 {
    public final int kind;

    public RunningPointerDragLambda(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.kind;
        PointerInputChange pointerInputChange = (PointerInputChange) obj;
        // Both arguments are cast before the switch, so a wrong type fails whatever the kind. The
        // amount may arrive as any Number and is read as a float.
        float floatValue = ((Number) obj2).floatValue();
        switch (i) {
            case 0:
                return RunningActiveViewKt$RunningActiveView$6$1$2$1.onVerticalDrag(pointerInputChange, floatValue);
            default:
                return RunningModeScreenKt$RunningModeStartView$2$1$1$1$1.onVerticalDrag(pointerInputChange, floatValue);
        }
    }
}
