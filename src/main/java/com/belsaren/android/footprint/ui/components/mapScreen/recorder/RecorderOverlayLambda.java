/*
 * Captures the arguments of one StayDurationEvaluationBar call and replays them when invoked with
 * a Composer and a boxed Int, returning Unit. Every field is final and set once by the
 * constructor, so each replay uses the same trip, time, alpha, index, coordinates, theme and
 * modifier.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import theme.ThemeConfig;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class RecorderOverlayLambda implements Function2 {
    public final List trip;
    public final long timeMillis;
    public final float alpha;
    public final int index;
    public final double startLat;
    public final double startLng;
    public final double endLat;
    public final double endLng;
    public final ThemeConfig mapState;
    public final Modifier modifier;
    public final int changedFlags;

    public RecorderOverlayLambda(List list, long j, float f, int i, double d, double d2, double d3, double d4, ThemeConfig themeConfig, Modifier modifier, int i2) {
        this.trip = list;
        this.timeMillis = j;
        this.alpha = f;
        this.index = i;
        this.startLat = d;
        this.startLng = d2;
        this.endLat = d3;
        this.endLng = d4;
        this.mapState = themeConfig;
        this.modifier = modifier;
        this.changedFlags = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ((Number) obj2).intValue();
        // The Int argument is read only through its cast. changedFlags gets bit 0 set on the
        // passed copy, so 8 becomes 9, and then passes through updateChangedFlags.
        StayDurationEvaluationBarKt.StayDurationEvaluationBar(this.trip, this.timeMillis, this.alpha, this.index, this.startLat, this.startLng, this.endLat, this.endLng, this.mapState, this.modifier, (Composer) obj, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
        return Unit.INSTANCE;
    }
}
