/*
 * Holds one straight segment between the 3D points (x1, y1, z1) and (x2, y2, z2) as an immutable
 * value, with equality and hashing done field by field.
 */
package com.belsaren.android.footprint.ui.components.trackOverview;


public final class OutlineSegment {
    public final float x1;
    public final float y1;
    public final float z1;
    public final float x2;
    public final float y2;
    public final float z2;

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof OutlineSegment)) {
            return false;
        }
        OutlineSegment outlineSegment = (OutlineSegment) other;
        // Endpoints are compared in order, so a segment and its reverse, with the ends swapped,
        // are not equal and usually hash differently.
        return Float.compare(this.x1, outlineSegment.x1) == 0 && Float.compare(this.y1, outlineSegment.y1) == 0 && Float.compare(this.z1, outlineSegment.z1) == 0 && Float.compare(this.x2, outlineSegment.x2) == 0 && Float.compare(this.y2, outlineSegment.y2) == 0 && Float.compare(this.z2, outlineSegment.z2) == 0;
    }

    @Override
    public int hashCode() {
        // Folds the six floats with the multiplier 31, adding z2 last. It stays consistent with
        // equals because both rely on Float's bit-based comparison.
        return Float.hashCode(this.z2) + ((((Float.hashCode(this.x1) * 31 + Float.hashCode(this.y1)) * 31 + Float.hashCode(this.z1)) * 31 + Float.hashCode(this.x2)) * 31 + Float.hashCode(this.y2)) * 31;
    }

    @Override
    public String toString() {
        return "OutlineSegment(x1=" + this.x1 + ", y1=" + this.y1 + ", z1=" + this.z1 + ", x2=" + this.x2 + ", y2=" + this.y2 + ", z2=" + this.z2 + ")";
    }

    public OutlineSegment(float x1, float y1, float z1, float x2, float y2, float z2) {
        this.x1 = x1;
        this.y1 = y1;
        this.z1 = z1;
        this.x2 = x2;
        this.y2 = y2;
        this.z2 = z2;
    }
}
