// Stand-in for the Tencent map SDK utilities (com.tencent.map.sdk.utilities, the version the app calls is not served): a dot
// scatter plot on the map; remove() takes it off.
package com.tencent.map.sdk.utilities.visualization.scatterplot;

import com.tencent.tencentmap.mapsdk.maps.model.VectorOverlay;

import java.util.List;

public final class DotScatterPlotOverlay extends VectorOverlay {
    private final DotScatterPlotOverlayProvider provider;

    /** Made by TencentMap.addVectorOverlay, which passes the list the map keeps its overlays in. */
    public DotScatterPlotOverlay(DotScatterPlotOverlayProvider provider, List<? super VectorOverlay> owner) {
        super(owner);
        this.provider = provider;
    }

    public DotScatterPlotOverlayProvider getProvider() {
        return provider;
    }
}
