package com.belsaren.android.footprint.ui.components.trackOverview;

import androidx.browser.trusted.c_2;
import androidx.compose.foundation.layout.a_2;

/**
 * Point on the globe with grid coordinates and two mutable visit flags.
 */
public final class GlobePoint {
    public final float x;
    public final float y;
    public final float z;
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
        return Float.compare(this.x, globePoint.x) == 0 && Float.compare(this.y, globePoint.y) == 0 && Float.compare(this.z, globePoint.z) == 0 && this.isVisited == globePoint.isVisited && this.isPhotoVisited == globePoint.isPhotoVisited && this.gridX == globePoint.gridX && this.gridY == globePoint.gridY;
    }

    @Override
    public int hashCode() {
        // The hash includes both mutable flags. A point must not be changed while it is held in a
        // HashSet or used as a HashMap key, or lookups miss it.
        int withFlags = c_2.e(c_2.e(c_2.b(this.z, c_2.b(this.y, Float.hashCode(this.x) * 31, 31), 31), 31, this.isVisited), 31, this.isPhotoVisited);
        return Integer.hashCode(this.gridY) + c_2.c(this.gridX, withFlags, 31);
    }

    @Override
    public String toString() {
        boolean isVisited = this.isVisited;
        boolean isPhotoVisited = this.isPhotoVisited;
        return a_2.q(new StringBuilder("GlobePoint(x=").append(this.x).append(", y=").append(this.y).append(", z=").append(this.z).append(", isVisited=").append(isVisited).append(", isPhotoVisited=").append(isPhotoVisited).append(", gridX=").append(this.gridX).append(", gridY="), this.gridY, ")");
    }

    /**
     * Both visit flags always start false and can only be set after construction.
     */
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
