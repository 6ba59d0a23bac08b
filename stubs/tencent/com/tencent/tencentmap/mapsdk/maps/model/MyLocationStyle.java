// Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk.maps, the version the app calls is not served): how the
// my-location dot and its accuracy circle are drawn.
package com.tencent.tencentmap.mapsdk.maps.model;

public final class MyLocationStyle {
    private int myLocationType;
    private int fillColor;
    private int strokeColor;

    public MyLocationStyle myLocationType(int type) { myLocationType = type; return this; }
    public MyLocationStyle fillColor(int color) { fillColor = color; return this; }
    public MyLocationStyle strokeColor(int color) { strokeColor = color; return this; }

    public int getMyLocationType() { return myLocationType; }
    public int getFillColor() { return fillColor; }
    public int getStrokeColor() { return strokeColor; }
}
