// Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk.maps, the version the app calls is not served): a
// polyline on the map; remove() takes it off.
package com.tencent.tencentmap.mapsdk.maps.model;

import java.util.List;

public final class Polyline {
    private final PolylineOptions options;
    private final List<? super Polyline> owner;

    /** Made by TencentMap.addPolyline, which passes the list the map keeps its polylines in. */
    public Polyline(PolylineOptions options, List<? super Polyline> owner) {
        this.options = options;
        this.owner = owner;
    }

    public PolylineOptions getPolylineOptions() { return options; }
    public List<LatLng> getPoints() { return options.getPoints(); }

    public void remove() {
        owner.remove(this);
    }
}
