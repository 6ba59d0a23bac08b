// Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk.maps, the version the app calls is not served): a
// circle on the map; its centre and radius can change; remove() takes it off.
package com.tencent.tencentmap.mapsdk.maps.model;

import java.util.List;

public final class Circle {
    private final CircleOptions options;
    private final List<? super Circle> owner;
    private LatLng center;
    private double radius;

    /** Made by TencentMap.addCircle, which passes the list the map keeps its circles in. */
    public Circle(CircleOptions options, List<? super Circle> owner) {
        this.options = options;
        this.owner = owner;
        this.center = options.getCenter();
        this.radius = options.getRadius();
    }

    public LatLng getCenter() { return center; }
    public void setCenter(LatLng center) { this.center = center; }
    public double getRadius() { return radius; }
    public void setRadius(double radius) { this.radius = radius; }
    public int getFillColor() { return options.getFillColor(); }
    public int getStrokeColor() { return options.getStrokeColor(); }
    public float getStrokeWidth() { return options.getStrokeWidth(); }

    public void remove() {
        owner.remove(this);
    }
}
