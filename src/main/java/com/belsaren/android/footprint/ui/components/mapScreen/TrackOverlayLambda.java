/*
 * Captures the arguments of one MapDataInfoCard call and redraws that card with the Composer
 * passed to invoke. Unlike the mode fields elsewhere in this package, mode here selects no branch;
 * it is passed through as the card's first argument.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import t2.n;

public final class TrackOverlayLambda implements Function2 {
    public final double latitude;
    public final int zoom;
    public final int index;
    public final double longitude;
    public final double altitude;
    public final boolean visible;
    public final boolean enabled;
    public final Modifier modifier;
    public final n style;
    public final Function0 onStart;
    public final Function0 onEnd;
    public final int mode;
    public final int changedFlags;
    public final int changedFlags2;


    /**
     * Arguments are stored positionally in the card's parameter order. The int and double slots
     * interleave (mode, latitude, zoom, index, longitude, altitude), so two swapped ints or two
     * swapped doubles still compile.
     */
    public TrackOverlayLambda(int i, double d, int i2, int i3, double d2, double d3, boolean z, boolean z2, Modifier modifier, n hazeState, Function0 function0, Function0 function02, int i4, int i5) {
        this.mode = i;
        this.latitude = d;
        this.zoom = i2;
        this.index = i3;
        this.longitude = d2;
        this.altitude = d3;
        this.visible = z;
        this.enabled = z2;
        this.modifier = modifier;
        this.style = hazeState;
        this.onStart = function0;
        this.onEnd = function02;
        this.changedFlags = i4;
        this.changedFlags2 = i5;
    }

    @Override
    public final Object invoke(Object composer, Object num) {
        // The first flag word gets bit 0 set before updateChangedFlags, while the second goes
        // through updateChangedFlags unchanged. For example, stored 2 and 0 enter as 3 and 0.
        int iUpdateChangedFlags = this.changedFlags | 1;
        int iUpdateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags2);
        Composer composer2 = (Composer) composer;
        MapDataInfoCardFunctionsKt.MapDataInfoCard(this.mode, this.latitude, this.zoom, this.index, this.longitude, this.altitude, this.visible, this.enabled, this.modifier, this.style, this.onStart, this.onEnd, composer2, RecomposeScopeImplKt.updateChangedFlags(iUpdateChangedFlags), iUpdateChangedFlags2);
        return Unit.INSTANCE;
    }
}
