/*
 * Re-invokes one of two FloatingMonitorService cards with arguments captured at construction. The
 * curveShape selector chooses floatingCard or dockedFloatingCard. Both calls take the same leading
 * arguments; only the final callback slot differs, and it is cast to the function type that card
 * expects. Each invoke recomputes the changed flags from the stored seed and passes the given
 * Composer through.
 */
package com.belsaren.android.footprint.service;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class FloatingMonitorContentLambda implements Function2 {
    public final FloatingMonitorService $entry;
    public final int $onActionLatest;
    public final double $height$2;
    public final double $height$3;
    public final float exitAlways;
    public final boolean containsScale;
    public final boolean lambda;
    public final boolean localState;
    public final Function1 $onActionStart;
    /**
     * Holds the card's final callback and is left untyped here. Selector 0 needs it to be a
     * Function1 and any other selector needs a Function0, otherwise the cast in invoke throws.
     */
    public final z2.f constBoolean;
    public final int $enabled;
    public final int curveShape;

    /**
     * The last argument picks the card and strLength seeds the changed flags. The three booleans
     * reach the card in constructor order (lineTracking, containsViaIndex, listOfCount), even
     * though the field names they are stored under do not follow that order.
     */
    public FloatingMonitorContentLambda(FloatingMonitorService floatingMonitorService, int visibility, double euclidHypotenuse, double fastPower, float startOffset, boolean lineTracking, boolean containsViaIndex, boolean listOfCount, Function1 function1, z2.f composeLambda, int strLength, int entry) {
        this.curveShape = entry;
        this.$entry = floatingMonitorService;
        this.$onActionLatest = visibility;
        this.$height$2 = euclidHypotenuse;
        this.$height$3 = fastPower;
        this.exitAlways = startOffset;
        this.containsScale = lineTracking;
        this.localState = containsViaIndex;
        this.lambda = listOfCount;
        this.$onActionStart = function1;
        this.constBoolean = composeLambda;
        this.$enabled = strLength;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p0, Object p1) {
        z2.f constBoolean = this.constBoolean;
        int enabled = this.$enabled;
        // Selector 0 draws floatingCard; every other value draws dockedFloatingCard. Both branches
        // share the same flag computation and pass the arguments in the same order.
        switch (this.curveShape) {
            case 0:
                {
                    Composer composer = (Composer) p0;
                    ((Number) p1).intValue();
                    int stable = FloatingMonitorService.$stable;
                    // ORing in 1 sets the force bit before updateChangedFlags. A seed of 0 becomes
                    // 1, so the card is recomposed rather than skipped.
                    int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(enabled | 1);
                    this.$entry.floatingCard(this.$onActionLatest, this.$height$2, this.$height$3, this.exitAlways, this.containsScale, this.localState, this.lambda, this.$onActionStart, (Function1) constBoolean, composer, updateChangedFlags);
                    return Unit.INSTANCE;
                }
            default:
                {
                    Composer composer = (Composer) p0;
                    ((Number) p1).intValue();
                    int stable = FloatingMonitorService.$stable;
                    int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(enabled | 1);
                    // The cast to Function0 here is the only difference from the selector-0
                    // branch, which casts the same field to Function1.
                    this.$entry.dockedFloatingCard(this.$onActionLatest, this.$height$2, this.$height$3, this.exitAlways, this.containsScale, this.localState, this.lambda, this.$onActionStart, (Function0) constBoolean, composer, updateChangedFlags);
                    return Unit.INSTANCE;
                }
        }
    }
}
