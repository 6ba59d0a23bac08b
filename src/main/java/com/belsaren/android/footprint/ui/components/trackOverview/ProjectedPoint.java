/*
 * Holds three float coordinates and a visibility flag as an immutable value, with equality,
 * hashing and toString done field by field.
 */
package com.belsaren.android.footprint.ui.components.trackOverview;


public final class ProjectedPoint {
    public final float x2;
    public final float y2;
    public final float z2;
    public final boolean visible;

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ProjectedPoint)) {
            return false;
        }
        ProjectedPoint projectedPoint = (ProjectedPoint) other;
        // visible takes part in equality, so two points at the same coordinates, one hidden and
        // one shown, are different values.
        return Float.compare(this.x2, projectedPoint.x2) == 0 && Float.compare(this.y2, projectedPoint.y2) == 0 && Float.compare(this.z2, projectedPoint.z2) == 0 && this.visible == projectedPoint.visible;
    }

    @Override
    public int hashCode() {
        return ((Float.hashCode(this.x2) * 31 + Float.hashCode(this.y2)) * 31 + Float.hashCode(this.z2)) * 31 + Boolean.hashCode(this.visible);
    }

    @Override
    public String toString() {
        return "ProjectedPoint(x2=" + this.x2 + ", y2=" + this.y2 + ", z2=" + this.z2 + ", visible=" + this.visible + ")";
    }

    // The globe renderers read the projection as x, y and z.
    public float getX() {
        return this.x2;
    }

    public float getY() {
        return this.y2;
    }

    public float getZ() {
        return this.z2;
    }

    /**
     * The argument order is x, visible, y, z. Passing the flag last will not compile, but swapping
     * y and z compiles without any error.
     */
    public ProjectedPoint(float x2, boolean visible, float y2, float z2) {
        this.x2 = x2;
        this.y2 = y2;
        this.z2 = z2;
        this.visible = visible;
    }
}
