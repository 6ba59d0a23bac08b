/*
 * Replays DialogComponents.ImportResultDialog with two booleans, two strings and a Function0
 * captured at construction. This lets the dialog be recomposed with the same inputs whenever a
 * Composer invokes it, with the changed flags recomputed from the stored seed.
 */
package com.belsaren.android.footprint.ui.components;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ConfirmDialogLambda implements Function2 {
    public final int $totalLength;
    public final boolean coordinateCount;
    public final boolean isLine;
    public final String offset;
    public final Function0 processShape;
    public final String validSeg;

    /**
     * The five dialog arguments are passed on in constructor order. linesHorizontal is kept only
     * as the changed-flags seed.
     */
    public ConfirmDialogLambda(boolean polylineFromPoints, boolean point3DModel, String offsetInLineRequested, String interpolatedValue, Function0 requestedLineIsHorizontal, int linesHorizontal) {
        this.isLine = polylineFromPoints;
        this.coordinateCount = point3DModel;
        this.offset = offsetInLineRequested;
        this.validSeg = interpolatedValue;
        this.processShape = requestedLineIsHorizontal;
        this.$totalLength = linesHorizontal;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p0, Object p1) {
        Composer necklessViewmodelServiceLocal = (Composer) p0;
        ((Number) p1).intValue();
        // ORing in 1 sets the force bit, so a seed of 4 becomes 5 before updateChangedFlags.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$totalLength | 1);
        DialogComponents.ImportResultDialog(this.isLine, this.coordinateCount, this.offset, this.validSeg, this.processShape, necklessViewmodelServiceLocal, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
