/*
 * Stores four values for one star (xRatio, yRatio, sizePx and durationMs) as an immutable value
 * with field-by-field equals, hashCode and toString.
 */
package com.belsaren.android.footprint.ui.components.trackOverview;


public final class StarData {
    public final float xRatio;
    public final float yRatio;
    public final float sizePx;
    public final int durationMs;

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof StarData)) {
            return false;
        }
        StarData starData = (StarData) other;
        return Float.compare(this.xRatio, starData.xRatio) == 0 && Float.compare(this.yRatio, starData.yRatio) == 0 && Float.compare(this.sizePx, starData.sizePx) == 0 && this.durationMs == starData.durationMs;
    }

    @Override
    public int hashCode() {
        // durationMs is added after the three float hashes have been folded with 31, following the
        // declaration order that equals uses.
        return Integer.hashCode(this.durationMs) + ((Float.hashCode(this.xRatio) * 31 + Float.hashCode(this.yRatio)) * 31 + Float.hashCode(this.sizePx)) * 31;
    }

    @Override
    public String toString() {
        return "StarData(xRatio=" + this.xRatio + ", yRatio=" + this.yRatio + ", sizePx=" + this.sizePx + ", durationMs=" + this.durationMs + ")";
    }

    /**
     * There are no range checks, so any float or int, negative or NaN included, is stored as
     * given.
     */
    public StarData(float xRatio, float yRatio, float sizePx, int durationMs) {
        this.xRatio = xRatio;
        this.yRatio = yRatio;
        this.sizePx = sizePx;
        this.durationMs = durationMs;
    }
}
