/*
 * Stores the arguments of the trajectoryShareCardDialog composable so it can be run again later as
 * a Function2 over a Composer. Invoking it passes every stored value through in order, adjusts the
 * single change-flag word, and ignores the second argument.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import t2.n;
import w4.v_2;

public final class MapContentComposable implements Function2 {
    public final List points;
    public final List labels;
    public final double minValue;
    public final double maxValue;
    public final double defaultValue;
    public final int count;
    public final v_2 style;
    public final Function0 onClick;
    public final n mapState;
    /**
     * Typed as Modifier.Companion, so only the empty default modifier can be stored here.
     */
    public final Modifier.Companion modifier;
    public final int changedFlags;

    public MapContentComposable(List points, List labels, double minValue, double maxValue, double defaultValue, int count, v_2 style, Function0 onClick, n mapState, Modifier.Companion modifier, int changedFlags) {
        this.points = points;
        this.labels = labels;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.defaultValue = defaultValue;
        this.count = count;
        this.style = style;
        this.onClick = onClick;
        this.mapState = mapState;
        this.modifier = modifier;
        this.changedFlags = changedFlags;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        // The lowest bit is set before the flags go through updateChangedFlags, so stored flags of
        // 0 are passed in as 1.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
        TrajectoryShareCardDialogKt.trajectoryShareCardDialog(this.points, this.labels, this.minValue, this.maxValue, this.defaultValue, this.count, this.style, this.onClick, this.mapState, this.modifier, composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
