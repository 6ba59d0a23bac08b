/*
 * Drag counterpart of HourlyChartOffsetHandler. Each call's PointerInputChange and Offset are
 * forwarded, with the captured left padding, bar width and state, to handleDragSelection, and its
 * result is returned.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import androidx.compose.runtime.MutableState;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.input.pointer.PointerInputChange;

import kotlin.jvm.functions.Function2;

public final class HourlyChartPointerHandler implements Function2 {
    public final float $leftPadding;
    public final float $barWidth;
    public final MutableState selectedIndex;

    public HourlyChartPointerHandler(MutableState pitchState, float f, float f2) {
        this.$leftPadding = f;
        this.$barWidth = f2;
        this.selectedIndex = pitchState;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // The casts require the arguments in this order, a PointerInputChange and then an Offset;
        // any other types throw ClassCastException.
        PointerInputChange change = (PointerInputChange) obj;
        Offset offset = (Offset) obj2;
        return HourlyChartViewKt$HourlyChartView$3$2$1.handleDragSelection(this.$leftPadding, this.$barWidth, this.selectedIndex, change, offset);
    }
}
