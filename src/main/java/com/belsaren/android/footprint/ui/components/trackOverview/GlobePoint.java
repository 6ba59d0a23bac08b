/*
 * Holds one globe sample point: fixed x, y and z coordinates, integer grid cell indices and two
 * mutable flags that callers set after construction. Equality and hashing compare every field, the
 * flags included.
 */
package com.belsaren.android.footprint.ui.components.trackOverview;


public final class GlobePoint {
    public final float x;
    public final float y;
    public final float z;
    /**
     * Starts false in the constructor. Callers set it, and isPhotoVisited, directly, since these
     * are the only non-final fields.
     */
    public boolean isVisited;
    public boolean isPhotoVisited;
    public final int gridX;
    public final int gridY;

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof GlobePoint)) {
            return false;
        }
        GlobePoint globePoint = (GlobePoint) other;
        // Float.compare counts NaN as equal to itself and 0.0 as different from -0.0, unlike ==.
        return Float.compare(this.x, globePoint.x) == 0 && Float.compare(this.y, globePoint.y) == 0 && Float.compare(this.z, globePoint.z) == 0 && this.isVisited == globePoint.isVisited && this.isPhotoVisited == globePoint.isPhotoVisited && this.gridX == globePoint.gridX && this.gridY == globePoint.gridY;
    }

    @Override
    public int hashCode() {
        // The flags feed the hash, so flipping isVisited or isPhotoVisited on a point that is
        // already in a HashSet or used as a HashMap key makes later lookups miss it.
        int withFlags = (((Float.hashCode(this.x) * 31 + Float.hashCode(this.y)) * 31 + Float.hashCode(this.z)) * 31 + Boolean.hashCode(this.isVisited)) * 31 + Boolean.hashCode(this.isPhotoVisited);
        return Integer.hashCode(this.gridY) + (withFlags * 31 + Integer.hashCode(this.gridX)) * 31;
    }

    @Override
    public String toString() {
        boolean isVisited = this.isVisited;
        boolean isPhotoVisited = this.isPhotoVisited;
        return "GlobePoint(x=" + this.x + ", y=" + this.y + ", z=" + this.z + ", isVisited=" + isVisited + ", isPhotoVisited=" + isPhotoVisited + ", gridX=" + this.gridX + ", gridY=" + this.gridY + ")";
    }

    public GlobePoint(float x, float y, float z, int gridX, int gridY) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.isVisited = false;
        this.isPhotoVisited = false;
        this.gridX = gridX;
        this.gridY = gridY;
    }
}
