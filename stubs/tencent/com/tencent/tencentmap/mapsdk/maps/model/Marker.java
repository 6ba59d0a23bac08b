// Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk.maps, the version the app calls is not served): a
// marker on the map; remove() takes it off.
package com.tencent.tencentmap.mapsdk.maps.model;

import java.util.List;

public final class Marker {
    private final MarkerOptions options;
    private final List<? super Marker> owner;
    private LatLng position;

    /** Made by TencentMap.addMarker, which passes the list the map keeps its markers in. */
    public Marker(MarkerOptions options, List<? super Marker> owner) {
        this.options = options;
        this.owner = owner;
        this.position = options.getPosition();
    }

    public MarkerOptions getOptions() { return options; }
    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; }

    public void remove() {
        owner.remove(this);
    }
}
