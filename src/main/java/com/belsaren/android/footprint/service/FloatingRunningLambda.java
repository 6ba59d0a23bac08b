/*
 * Captures the arguments for FloatingRunningService.runningHorizontalDockedCard and replays that
 * call whenever it is invoked with a Composer. This lets the card be recomposed with identical
 * inputs. Only the changed flags are recomputed per call, from the stored seed.
 */
package com.belsaren.android.footprint.service;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class FloatingRunningLambda implements Function2 {
    public final int centroid;
    public final int countVisibleWindows;
    public final double mNodeCount;
    public final FloatingRunningService this$0;
    public final double sub0;
    public final long sum;
    public final Function1 value;

    /**
     * The card later receives versionCode, the two doubles, newHeight and the callback in this
     * order. scaledExact is held only as the changed-flags seed.
     */
    public FloatingRunningLambda(FloatingRunningService floatingRunningService, long versionCode, double targetHeight, double baseHeight, int newHeight, Function1 function1, int scaledExact) {
        this.this$0 = floatingRunningService;
        this.sum = versionCode;
        this.mNodeCount = targetHeight;
        this.sub0 = baseHeight;
        this.centroid = newHeight;
        this.value = function1;
        this.countVisibleWindows = scaledExact;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object checkSdkVersion, Object isVip) {
        Composer composer = (Composer) checkSdkVersion;
        ((Number) isVip).intValue();
        int stable = FloatingRunningService.$stable;
        // The force bit is ORed in before updateChangedFlags, so a seed of 2 becomes 3 and the
        // card body runs again.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.countVisibleWindows | 1);
        this.this$0.runningHorizontalDockedCard(this.sum, this.mNodeCount, this.sub0, this.centroid, this.value, composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
