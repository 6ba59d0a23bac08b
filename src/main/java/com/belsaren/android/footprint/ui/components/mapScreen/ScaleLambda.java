/*
 * Captures the arguments of one mapCurrentStateInfoCard call (two floats, two doubles, an n and a
 * modifier) and recomposes that card with the Composer passed to invoke.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import t2.n;

public final class ScaleLambda implements Function2 {
    public final float minValue;
    public final float maxValue;
    public final double lowerBound;
    public final double upperBound;
    public final n state;
    public final Modifier modifier;
    public final int changedFlags;


    /**
     * Parameter order equals the call order in invoke, so the float pair and the double pair reach
     * the card in the same positions they were given.
     */
    public ScaleLambda(float minValue, float maxValue, double lowerBound, double upperBound, n state, Modifier modifier, int changedFlags) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        this.state = state;
        this.modifier = modifier;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object composer, Object num) {
        // Only the lowest bit is added, e.g. a stored 2 becomes 3, before the value goes through
        // updateChangedFlags.
        int iUpdateChangedFlags = this.changedFlags | 1;
        Composer composer2 = (Composer) composer;
        MapCurrentStateInfoCardKt.mapCurrentStateInfoCard(this.minValue, this.maxValue, this.lowerBound, this.upperBound, this.state, this.modifier, composer2, RecomposeScopeImplKt.updateChangedFlags(iUpdateChangedFlags));
        return Unit.INSTANCE;
    }
}
