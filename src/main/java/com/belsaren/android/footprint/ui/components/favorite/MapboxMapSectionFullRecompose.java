/*
 * Captures every argument of a map-section composable call so the composition can be re-entered
 * later as a (Composer, Integer) function. On each invoke it replays the stored context, lifecycle
 * owner, latitude, longitude, bearing, pitch, zoom and content lambda into
 * AddFavoritePlaceScreenKt.TencentMapSection, using the composer it is given.
 */
package com.belsaren.android.footprint.ui.components.favorite;

import android.content.Context;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.lifecycle.LifecycleOwner;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class MapboxMapSectionFullRecompose implements Function2 {
    public final Context context;
    public final LifecycleOwner lifecycleOwner;
    public final double latitude;
    public final double longitude;
    public final double bearing;
    public final double pitch;
    public final float zoom;
    public final Function2 content;
    /**
     * Changed-flag bits from the original call. They are fixed at construction and reused
     * unchanged on every invoke.
     */
    public final int changedFlags;

    public MapboxMapSectionFullRecompose(Context context, LifecycleOwner lifecycleOwner, double latitude, double longitude,
                                         double bearing, double pitch, float zoom,
                                         Function2 content,
                                         int changedFlags) {
        this.context = context;
        this.lifecycleOwner = lifecycleOwner;
        this.latitude = latitude;
        this.longitude = longitude;
        this.bearing = bearing;
        this.pitch = pitch;
        this.zoom = zoom;
        this.content = content;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        ((Integer) p2).intValue();
        // Bit 0 is OR-ed in before updateChangedFlags runs, so stored flags 6 become 7 and stored
        // flags 7 stay 7.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
        AddFavoritePlaceScreenKt.TencentMapSection(this.context, this.lifecycleOwner, this.latitude, this.longitude, this.bearing, this.pitch, this.zoom, this.content, composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
