/*
 * Runs one style step when a Mapbox style finishes loading, chosen by the kind fixed at
 * construction: kind 0 applies a StyleConfig and any other kind applies a projection type string.
 */
package com.belsaren.android.footprint.map.mapbox;

import com.mapbox.maps.Style;

import mapmodel.StyleConfig;

public final class MapStyleLoadedListener implements Style.OnStyleLoaded {
    public final Object target;
    public final int kind;

    public MapStyleLoadedListener(Object obj, int kind) {
        this.kind = kind;
        target = obj;
    }

    @Override
    public final void onStyleLoaded(Style style) {
        // target is cast by kind, so it must be a StyleConfig for kind 0 and a String otherwise,
        // or ClassCastException follows.
        switch (kind) {
            case 0:
                StyleConfig config = (StyleConfig) target;
                MapboxMapContentKt$MapboxMapContent$11$1.applyStyleConfig(config, style);
                return;
            default:
                String str = (String) target;
                MapboxMapContentKt$MapboxMapContent$12$1.applyProjectionType(str, style);
                return;
        }
    }
}
