// Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk.maps, the version the app calls is not served): converts
// between screen pixels of the map view and coordinates, from the map's current camera.
package com.tencent.tencentmap.mapsdk.maps;

import android.graphics.Point;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;
import com.tencent.tencentmap.mapsdk.maps.model.VisibleRegion;

public final class Projection {
    private final TencentMap map;

    Projection(TencentMap map) {
        this.map = map;
    }

    public LatLng fromScreenLocation(Point point) {
        return map.coordinateAt(point.x, point.y);
    }

    public Point toScreenLocation(LatLng latLng) {
        double[] p = map.pixelOf(latLng);
        return new Point((int) Math.round(p[0]), (int) Math.round(p[1]));
    }

    public VisibleRegion getVisibleRegion() {
        int w = map.viewWidth();
        int h = map.viewHeight();
        LatLng nearLeft = map.coordinateAt(0, h);
        LatLng nearRight = map.coordinateAt(w, h);
        LatLng farLeft = map.coordinateAt(0, 0);
        LatLng farRight = map.coordinateAt(w, 0);
        LatLngBounds bounds = LatLngBounds.builder().include(nearLeft).include(nearRight).include(farLeft).include(farRight).build();
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }
}
