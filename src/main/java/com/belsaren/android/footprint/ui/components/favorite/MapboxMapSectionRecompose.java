/*
 * Captures the context, lifecycle owner, latitude, longitude, zoom, content lambda and changed
 * flags of a MapboxMapSection call. On invoke as a (Composer, Integer) function, it replays them
 * with the given composer. Unlike the variant that also stores bearing and pitch, it passes no
 * camera angles.
 */
package com.belsaren.android.footprint.ui.components.favorite;

import android.content.Context;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.lifecycle.LifecycleOwner;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class MapboxMapSectionRecompose implements Function2 {
    public final Context context;
    public final LifecycleOwner lifecycleOwner;
    public final double latitude;
    public final double longitude;
    public final float zoom;
    public final Function2 content;
    public final int changedFlags;

    public MapboxMapSectionRecompose(Context context, LifecycleOwner lifecycleOwner, double latitude, double longitude, float zoom, Function2 content, int changedFlags) {
        this.context = context;
        this.lifecycleOwner = lifecycleOwner;
        this.latitude = latitude;
        this.longitude = longitude;
        this.zoom = zoom;
        this.content = content;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        ((Integer) p2).intValue();
        // OR-ing in 1 means stored flags 0 become 1 and flags 2 become 3 before updateChangedFlags
        // runs.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
        AddFavoritePlaceScreenKt.MapboxMapSection(this.context, this.lifecycleOwner, this.latitude, this.longitude, this.zoom, this.content, composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
