/*
 * Applies a drag delta to a sheet by lowering or raising its height fraction and adding the delta
 * to a running drag offset. It shares four MutableState objects, for the sheet height, the height
 * fraction, a dragging flag and the drag offset, read and written through RecorderSheets helpers
 * and direct getValue and setValue calls.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import numeric.NumberRanges;

public final class SheetDragHandler implements Function1 {
    public final MutableState sheetHeight;
    public final MutableState heightFraction;
    public final MutableState dragging;
    public final MutableState dragOffset;

    public SheetDragHandler(MutableState sheetHeight, MutableState heightFraction, MutableState dragging, MutableState dragOffset) {
        this.sheetHeight = sheetHeight;
        this.heightFraction = heightFraction;
        this.dragging = dragging;
        this.dragOffset = dragOffset;
    }

    @Override
    public final Object invoke(Object arg) {
        float delta = (Float) arg;
        State sheetHeight = this.sheetHeight;
        // Together with the next check, this skips the whole update when the height or the
        // fraction is zero or negative. That prevents the division below from dividing by zero.
        if (!(((Number) sheetHeight.getValue()).floatValue() <= 0.0F)) {
            MutableState heightFraction = this.heightFraction;
            if (!(RecorderSheets.getHeightFraction(heightFraction) <= 0.0F)) {
                RecorderSheets.setDragging(this.dragging, true);
                // Convert the drag delta into a change of the height fraction
                float fractionDelta = delta / (((Number) sheetHeight.getValue()).floatValue() / ((Number) heightFraction.getValue()).floatValue());
                // Example: a height of 1000 at a fraction of 0.5 implies 2000 per full fraction,
                // so a delta of 100 gives 0.05 and the fraction drops to 0.45. The result is then
                // passed to NumberRanges.clamp with bounds 0.3 and 0.8.
                heightFraction.setValue(NumberRanges.clamp(((Number) heightFraction.getValue()).floatValue() - fractionDelta, 0.3F, 0.8F));
                MutableState dragOffset = this.dragOffset;
                // The offset sums raw deltas, not fraction changes, so it keeps changing even when
                // the fraction is held at a bound.
                dragOffset.setValue(RecorderSheets.getDragOffset(dragOffset) + delta);
                return Unit.INSTANCE;
            }
        }
        return Unit.INSTANCE;
    }
}
