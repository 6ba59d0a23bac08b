/*
 * Holds an immutable summary of a 3D track: the extreme and end altitudes, with the point indexes
 * where they occur. It gets value semantics through matching equals, hashCode and toString. The
 * constructor stores its arguments without checking them, so index ranges and min not exceeding
 * max are up to whoever builds it.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

/**
 * 3D 轨迹统计结果。
 */
public final class Stats3D {
    /** 最大海拔 */
    public final double maxAltitude;
    /** 最小海拔 */
    public final double minAltitude;
    /** 最大海拔点的索引 */
    public final int maxIndex;
    /** 最小海拔点的索引 */
    public final int minIndex;
    /** 最后一个点的索引 */
    public final int endIndex;
    /** 终点海拔 */
    public final double endAltitude;

    public Stats3D(double maxAltitude, double minAltitude, int maxIndex, int minIndex, int endIndex, double endAltitude) {
        this.maxAltitude = maxAltitude;
        this.minAltitude = minAltitude;
        this.maxIndex = maxIndex;
        this.minIndex = minIndex;
        this.endIndex = endIndex;
        this.endAltitude = endAltitude;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order as ((((a*31+b)*31+c)*31+d)*31+e)*31+f in int
        // arithmetic, so large intermediate values wrap around without error. Equal objects get
        // equal hashes because both methods read the same six fields.
        int result = Double.hashCode(maxAltitude) * 31;
        result = (result + Double.hashCode(minAltitude)) * 31;
        result = (result + Integer.hashCode(maxIndex)) * 31;
        result = (result + Integer.hashCode(minIndex)) * 31;
        result = (result + Integer.hashCode(endIndex)) * 31;
        return Double.hashCode(endAltitude) + result;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("Stats3D(maxAltitude=").append(maxAltitude).append(", minAltitude=")
                .append(minAltitude).append(", maxIndex=").append(maxIndex).append(", minIndex=").append(minIndex)
                .append(", endIndex=").append(endIndex).append(", endAltitude=");
        return builder.append(endAltitude).append(")").toString();
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Stats3D)) {
            return false;
        }
        Stats3D other = (Stats3D) o;
        // Double.compare, rather than ==, makes NaN equal to NaN and 0.0 differ from -0.0.
        // Double.hashCode draws the same distinctions, which keeps equals and hashCode consistent.
        if (Double.compare(maxAltitude, other.maxAltitude) != 0) {
            return false;
        }
        if (Double.compare(minAltitude, other.minAltitude) != 0) {
            return false;
        }
        if (maxIndex != other.maxIndex) {
            return false;
        }
        if (minIndex != other.minIndex) {
            return false;
        }
        if (endIndex != other.endIndex) {
            return false;
        }
        return Double.compare(endAltitude, other.endAltitude) == 0;
    }
}
