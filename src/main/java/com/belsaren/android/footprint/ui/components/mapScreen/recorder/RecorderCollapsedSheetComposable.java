/*
 * Captures every argument of RecorderSheets.collapsedSheet: a points list, an active flag, a click
 * callback, a latitude, a longitude, a timestamp, a showDetails flag, the sessionState object and
 * a Modifier. It replays them as a Function2 taking a Composer and an Integer. invoke does nothing
 * beyond forwarding these values unchanged with a rebuilt changed word.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import t2.n;

public final class RecorderCollapsedSheetComposable implements Function2 {
    public final List points;
    public final boolean active;
    public final Function0 onClick;
    public final double latitude;
    public final double longitude;
    public final long timestamp;
    public final boolean showDetails;
    public final n sessionState;
    public final Modifier modifier;
    public final int flags;

    public RecorderCollapsedSheetComposable(List points, boolean active, Function0 onClick, double latitude, double longitude, long timestamp, boolean showDetails, n sessionState, Modifier modifier, int flags) {
        this.points = points;
        this.active = active;
        this.onClick = onClick;
        this.latitude = latitude;
        this.longitude = longitude;
        this.timestamp = timestamp;
        this.showDetails = showDetails;
        this.sessionState = sessionState;
        this.modifier = modifier;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        Composer $composer = (Composer) arg1;
        ((Integer) arg2).getClass();
        // $changed comes from the final flags field with bit 0 forced on, so repeated invocations
        // pass the same value.
        int $changed = RecomposeScopeImplKt.updateChangedFlags(this.flags | 0x01);
        n sessionState = this.sessionState;
        Modifier modifier = this.modifier;
        // The argument order must match collapsedSheet's parameters exactly. Swapping latitude and
        // longitude, both doubles, or active and showDetails, both booleans, would still compile.
        RecorderSheets.collapsedSheet(this.points, this.active, this.onClick, this.latitude, this.longitude, this.timestamp, this.showDetails, sessionState, modifier, $composer, $changed);
        return Unit.INSTANCE;
    }
}
