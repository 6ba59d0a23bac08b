// Stand-in for the Tencent map SDK utilities (com.tencent.map.sdk.utilities, the version the app calls is not served): one point
// of a scatter plot; its type picks the point's colour from the plot's colour list.
package com.tencent.map.sdk.utilities.visualization.datamodels;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

public final class ScatterLatLng {
    private final LatLng latLng;
    private final int type;

    public ScatterLatLng(LatLng latLng, int type) {
        this.latLng = latLng;
        this.type = type;
    }

    public LatLng getLatLng() { return latLng; }
    public int getType() { return type; }
}
