/*
 * Stores the complete argument set for TimelineComponentsKt.tripList: a points list, an active
 * flag, a ThemeConfig, an int count, four position doubles, a timestamp, a float width, six
 * callbacks onA to onF and the sessionState object. It replays that set as a Function2 of Composer
 * and Integer. invoke forwards everything in constructor order, together with two changed words
 * computed from flags and flags1.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import theme.ThemeConfig;

import t2.n;

public final class RecorderPanelComposable implements Function2 {
    public final List points;
    public final boolean active;
    public final ThemeConfig data;
    public final int count;
    public final double latitude;
    public final double longitude;
    public final double accuracy;
    public final double altitude;
    public final long timestamp;
    public final float width;
    /**
     * onA, onC and onD are Function2, while onB, onE and onF are Function1. Swapping two callbacks
     * of the same type compiles, but tripList would then receive each in the other's slot.
     */
    public final Function2 onA;
    public final Function1 onB;
    public final Function2 onC;
    public final Function2 onD;
    public final Function1 onE;
    public final Function1 onF;
    public final n sessionState;
    /**
     * flags feeds $changed with bit 0 forced on. flags1 feeds $changed1 with no bit added.
     */
    public final int flags;
    public final int flags1;

    public RecorderPanelComposable(List points, boolean active, ThemeConfig data, int count, double latitude, double longitude, double accuracy, double altitude, long timestamp, float width, Function2 onA, Function1 onB, Function2 onC, Function2 onD, Function1 onE, Function1 onF, n sessionState, int flags, int flags1) {
        this.points = points;
        this.active = active;
        this.data = data;
        this.count = count;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.altitude = altitude;
        this.timestamp = timestamp;
        this.width = width;
        this.onA = onA;
        this.onB = onB;
        this.onC = onC;
        this.onD = onD;
        this.onE = onE;
        this.onF = onF;
        this.sessionState = sessionState;
        this.flags = flags;
        this.flags1 = flags1;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        Composer $composer = (Composer) arg1;
        ((Integer) arg2).getClass();
        int $changed = RecomposeScopeImplKt.updateChangedFlags(this.flags | 0x01);
        int $changed1 = RecomposeScopeImplKt.updateChangedFlags(this.flags1);
        ThemeConfig data = this.data;
        Function1 onF = this.onF;
        n sessionState = this.sessionState;
        // latitude, longitude, accuracy and altitude are adjacent doubles with no type difference
        // between them, so only neighbors of different types, such as count and width, would fail
        // to compile if swapped.
        TimelineComponentsKt.tripList(this.points, this.active, data, this.count, this.latitude, this.longitude, this.accuracy, this.altitude, this.timestamp, this.width, this.onA, this.onB, this.onC, this.onD, this.onE, onF, sessionState, $composer, $changed, $changed1);
        return Unit.INSTANCE;
    }
}
