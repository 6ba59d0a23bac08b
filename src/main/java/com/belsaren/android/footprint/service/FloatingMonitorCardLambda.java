/*
 * Packages one call to FloatingMonitorService.horizontalDockedCard as a function of a Composer.
 * All card arguments are captured at construction, so the card can be drawn again later with
 * exactly the same inputs. The only values supplied on each invoke are the Composer and a flags
 * value recomputed from the stored seed.
 */
package com.belsaren.android.footprint.service;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class FloatingMonitorCardLambda implements Function2 {
    public final boolean miter;
    public final FloatingMonitorService $arrCommandList;
    public final double $iterationCount;
    public final Function1 $onClick;
    public final double distance;
    public final int sqrtArgument;
    public final float $curvature;
    public final boolean subsequentResidual;
    public final int $constBoolean;
    public final boolean create;

    /**
     * The constructor stores its arguments so that horizontalDockedCard later gets them in the
     * same order as given here: visibility, the two doubles, the float, the three booleans, then
     * the click callback. strLength is kept only as the changed-flags seed.
     */
    public FloatingMonitorCardLambda(FloatingMonitorService floatingMonitorService, int visibility, double euclidHypotenuse, double fastPower, float startOffset, boolean expandHorizontally, boolean descending, boolean expandVertically, Function1 function1, int strLength) {
        this.$arrCommandList = floatingMonitorService;
        this.sqrtArgument = visibility;
        this.$iterationCount = euclidHypotenuse;
        this.distance = fastPower;
        this.$curvature = startOffset;
        this.miter = expandHorizontally;
        this.create = descending;
        this.subsequentResidual = expandVertically;
        this.$onClick = function1;
        this.$constBoolean = strLength;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object $i$supportPhysicalArrow, Object p1) {
        Composer composer = (Composer) $i$supportPhysicalArrow;
        ((Number) p1).intValue();
        int stable = FloatingMonitorService.$stable;
        // Setting bit 0 of the stored flags marks the call as forced, so Compose re-runs the card
        // body instead of skipping it. For example, a seed of 6 becomes 7 before
        // updateChangedFlags adjusts it.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$constBoolean | 1);
        // The Composer from the first argument is handed through unchanged, so the card draws into
        // whichever composition invoked this function.
        this.$arrCommandList.horizontalDockedCard(this.sqrtArgument, this.$iterationCount, this.distance, this.$curvature, this.miter, this.create, this.subsequentResidual, this.$onClick, composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
