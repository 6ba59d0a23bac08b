// Stand-in for the Mapbox Maps SDK v11 (com.mapbox.maps, not served by any registry): a longitude /
// latitude rectangle.
package com.mapbox.maps;

import com.mapbox.geojson.Point;

public final class CoordinateBounds {
    private final Point southwest;
    private final Point northeast;

    public CoordinateBounds(Point southwest, Point northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public Point getSouthwest() { return southwest; }
    public Point getNortheast() { return northeast; }

    public double west() { return southwest.longitude(); }
    public double south() { return southwest.latitude(); }
    public double east() { return northeast.longitude(); }
    public double north() { return northeast.latitude(); }

    /**
     * The wrappedCoordinates flag is ignored in this stub, unlike the SDK, which uses it to decide
     * whether longitudes are wrapped before testing.
     */
    public boolean contains(Point point, boolean wrappedCoordinates) {
        double lng = point.longitude();
        return point.latitude() >= south() && point.latitude() <= north() && lng >= west() && lng <= east();
    }

    @Override
    public String toString() {
        return "CoordinateBounds(southwest=" + southwest + ", northeast=" + northeast + ")";
    }
}
