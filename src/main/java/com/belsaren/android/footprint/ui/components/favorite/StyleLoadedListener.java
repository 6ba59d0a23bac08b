/*
 * Mapbox style-load listener that forwards each loaded Style to
 * AddFavoritePlaceScreenKt$MapboxMapSection$2$1.onStyleLoaded and does nothing else.
 */
package com.belsaren.android.footprint.ui.components.favorite;

import com.mapbox.maps.Style;

public final class StyleLoadedListener implements Style.OnStyleLoaded {
    @Override
    public final void onStyleLoaded(Style style) {
        AddFavoritePlaceScreenKt$MapboxMapSection$2$1.onStyleLoaded(style);
    }
}
