/*
 * Maps a latitude and longitude in degrees onto a unit sphere with y pointing up, so latitude sets
 * y and longitude turns the point around the y axis.
 */
package com.belsaren.android.footprint.ui.components.trackOverview;

import java.util.ArrayList;

import geometry.Vector3;

public final class GeoUtils {
    public static ArrayList cachedPoints;

    // Converts latitude/longitude in degrees to a point on the unit sphere.
    public static final Vector3 latLonToVector(double latitude, double longitude) {
        double latRad = (float) (latitude / 180.0 * 3.141592653589793);
        float sin = (float) Math.sin(latRad) * 1.0F;
        float cos = (float) Math.cos(latRad) * 1.0F;
        double lonRad = (float) (longitude / 180.0 * 3.141592653589793);
        // Longitude 0 lies on +z and longitude 90 on +x. Latitude 0 with longitude 90 gives about
        // (1, 0, 0), and latitude 90 gives about (0, 1, 0).
        float x = (float) Math.sin(lonRad) * cos;
        float z = cos * (float) Math.cos(lonRad);
        return new Vector3(x, sin, z);
    }
}
