// Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk.maps, the version the app calls is not served): a
// vector overlay on the map; remove() takes it off.
package com.tencent.tencentmap.mapsdk.maps.model;

import java.util.List;

public abstract class VectorOverlay {
    private final List<? super VectorOverlay> owner;

    protected VectorOverlay(List<? super VectorOverlay> owner) {
        this.owner = owner;
    }

    public void remove() {
        owner.remove(this);
    }
}
