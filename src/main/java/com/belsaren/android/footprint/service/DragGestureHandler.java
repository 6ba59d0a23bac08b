/*
 * Turns a drag callback, which takes a pointer change and a drag offset, into a call to one of six
 * onDrag helpers. The curveShape selector, fixed at construction, picks the helper, and every
 * helper receives the same stored Function1 along with the change and the offset.
 */
package com.belsaren.android.footprint.service;

import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.input.pointer.PointerInputChange;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class DragGestureHandler implements Function2 {
    public final Function1 $containsScale;
    /**
     * Selects the helper on every invoke; it never changes after construction.
     */
    public final int curveShape;

    public DragGestureHandler(Function1 function1, int i) {
        this.curveShape = i;
        this.$containsScale = function1;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object pointerInputChange, Object offset) {
        int curveShape = this.curveShape;
        // The casts throw ClassCastException unless the caller passes a PointerInputChange and a
        // boxed Offset.
        PointerInputChange change = (PointerInputChange) pointerInputChange;
        Offset dragAmount = (Offset) offset;
        // Selectors 0 to 4 each name one card handler. Any other value, negatives included,
        // reaches the running horizontal docked card handler, so selector 5 and selector 99 behave
        // the same.
        switch (curveShape) {
            case 0:
                return FloatingMonitorService$DockedFloatingCard$3$1.onDrag(this.$containsScale, change, dragAmount);
            case 1:
                return FloatingMonitorService$FloatingCard$2$1.onDrag(this.$containsScale, change, dragAmount);
            case 2:
                return FloatingMonitorService$HorizontalDockedCard$1$1.onDrag(this.$containsScale, change, dragAmount);
            case 3:
                return FloatingRunningService$RunningDockedFloatingCard$3$1.onDrag(this.$containsScale, change, dragAmount);
            case 4:
                return FloatingRunningService$RunningFloatingCard$2$1.onDrag(this.$containsScale, change, dragAmount);
            default:
                return FloatingRunningService$RunningHorizontalDockedCard$1$1.onDrag(this.$containsScale, change, dragAmount);
        }
    }
}
