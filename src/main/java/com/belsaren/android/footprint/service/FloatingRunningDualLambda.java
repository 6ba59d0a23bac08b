/*
 * Re-invokes one of two FloatingRunningService cards with a Composer, using a long, two doubles,
 * an int, a Function1 and a final callback captured at construction. excludedEvenIndex chooses
 * runningFloatingCard or runningDockedFloatingCard. The final callback is cast to Function0 or
 * Function1 to suit that card. The changed flags are rebuilt from the stored size seed on each
 * call.
 */
package com.belsaren.android.footprint.service;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class FloatingRunningDualLambda implements Function2 {
    public final double tanOfRightRangeAtS;
    public final FloatingRunningService this$0;
    public final int tau;
    public final Function1 mutableSetOf;
    public final int triangularNumber;
    public final double value;
    /**
     * The last callback argument for either card. Its real function type has to match the
     * selector, because invoke casts it without checking.
     */
    public final z2.f mutableSubtreeA;
    public final long elements;
    public final int excludedEvenIndex;

    /**
     * The last argument, zero, is the selector and size is the changed-flags seed. The rest are
     * stored so each card receives them in constructor order: nodeIds, maxDepth, depth,
     * childCount, function1, then listOfSum.
     */
    public FloatingRunningDualLambda(FloatingRunningService floatingRunningService, long nodeIds, double maxDepth, double depth, int childCount, Function1 function1, z2.f listOfSum, int size, int zero) {
        this.excludedEvenIndex = zero;
        this.this$0 = floatingRunningService;
        this.elements = nodeIds;
        this.tanOfRightRangeAtS = maxDepth;
        this.value = depth;
        this.tau = childCount;
        this.mutableSetOf = function1;
        this.mutableSubtreeA = listOfSum;
        this.triangularNumber = size;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object checkSdkVersion, Object refs$iv) {
        z2.f mutableSubtreeA = this.mutableSubtreeA;
        int triangularNumber = this.triangularNumber;
        // Selector 0 draws runningFloatingCard. Any other value draws runningDockedFloatingCard.
        switch (this.excludedEvenIndex) {
            case 0:
                {
                    Composer composer = (Composer) checkSdkVersion;
                    ((Number) refs$iv).intValue();
                    int stable = FloatingRunningService.$stable;
                    // Bit 0 is set on the seed so Compose treats the call as forced. For example,
                    // a seed of 4 becomes 5 before updateChangedFlags.
                    int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(triangularNumber | 1);
                    this.this$0.runningFloatingCard(this.elements, this.tanOfRightRangeAtS, this.value, this.tau, this.mutableSetOf, (Function0) mutableSubtreeA, composer, updateChangedFlags);
                    return Unit.INSTANCE;
                }
            default:
                {
                    Composer composer = (Composer) checkSdkVersion;
                    ((Number) refs$iv).intValue();
                    int stable = FloatingRunningService.$stable;
                    int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(triangularNumber | 1);
                    // Casting to Function1 means the docked variant must be built with a
                    // one-argument callback; a Function0 here throws ClassCastException.
                    this.this$0.runningDockedFloatingCard(this.elements, this.tanOfRightRangeAtS, this.value, this.tau, this.mutableSetOf, (Function1) mutableSubtreeA, composer, updateChangedFlags);
                    return Unit.INSTANCE;
                }
        }
    }
}
