/*
 * Re-runs MapboxRenderers.renderLifetime with arguments captured at construction when Compose
 * calls it as a Function2 of composer and integer. Because every argument sits in a final field,
 * each invocation replays the same call; only the composer and the rebuilt change flags come from
 * the invocation.
 */
package com.belsaren.android.footprint.map.mapbox;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.mapbox.maps.MapView;
import com.mapbox.maps.MapboxMap;

import mapmodel.TrackStyle;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function6;

public final class MapboxMapComposable implements Function2 {

    public final MapboxMap mapboxMap;

    public final MapView mapView;

    public final List items;

    public final int flagG;

    public final int flagH;

    public final int flagI;

    public final int flagM;

    public final int flagN;

    public final boolean enabled;

    public final TrackStyle state;

    public final double zoom;

    public final Function6 content;

    public final int changedFlags;

    public final int changedFlags1;

    /**
     * Parameters are stored in the order renderLifetime takes them, apart from the composer and
     * flags, so a change to that signature must be made here and in invoke together.
     */
    public MapboxMapComposable(MapboxMap mapboxMap, MapView mapView, List items, int flagG, int flagH, int flagI, int flagM, int flagN, boolean enabled, TrackStyle state, double zoom, Function6 content, int changedFlags, int changedFlags1) {
        this.mapboxMap = mapboxMap;
        this.mapView = mapView;
        this.items = items;
        this.flagG = flagG;
        this.flagH = flagH;
        this.flagI = flagI;
        this.flagM = flagM;
        this.flagN = flagN;
        this.enabled = enabled;
        this.state = state;
        this.zoom = zoom;
        this.content = content;
        this.changedFlags = changedFlags;
        this.changedFlags1 = changedFlags1;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        // Only the first flags word gets its lowest bit set before updateChangedFlags, and the
        // second word gets no such bit. Compose reads that bit as a request to run the call rather
        // than skip it.
        int changed = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
        int changed1 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags1);
        double currentZoom = this.zoom;
        Function6 renderContent = this.content;
        MapboxRenderers.renderLifetime(this.mapboxMap, this.mapView, this.items, this.flagG, this.flagH, this.flagI, this.flagM, this.flagN, this.enabled, this.state, currentZoom, renderContent, composer, changed, changed1);
        return Unit.INSTANCE;
    }
}
