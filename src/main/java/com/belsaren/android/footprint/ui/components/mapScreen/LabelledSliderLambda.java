/*
 * Stores the arguments of one todayDataStatsView call and replays it with the Composer passed to
 * invoke, so the view can be composed again with the same values.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class LabelledSliderLambda implements Function2 {
    public final double value;
    public final String title;
    public final Function1 onValueChanged;
    public final Modifier modifier;
    public final int steps;
    public final double step;
    public final int changedFlags;


    /**
     * Positional order matches todayDataStatsView: value, steps, step, title, callback, modifier.
     * Steps is the only int among the three numbers, so keep it in the second slot.
     */
    public LabelledSliderLambda(double d, int i, double d2, String str, Function1 function1, Modifier modifier, int i2) {
        this.value = d;
        this.steps = i;
        this.step = d2;
        this.title = str;
        this.onValueChanged = function1;
        this.modifier = modifier;
        this.changedFlags = i2;
    }

    @Override
    public final Object invoke(Object composer, Object num) {
        // Sets bit 0 of the stored flags before updateChangedFlags, as the other replay lambdas of
        // this package do; e.g. 4 becomes 5.
        int iUpdateChangedFlags = this.changedFlags | 1;
        Composer composer2 = (Composer) composer;
        MapStatComponents.todayDataStatsView(this.value, this.steps, this.step, this.title, this.onValueChanged, this.modifier, composer2, RecomposeScopeImplKt.updateChangedFlags(iUpdateChangedFlags));
        return Unit.INSTANCE;
    }
}
