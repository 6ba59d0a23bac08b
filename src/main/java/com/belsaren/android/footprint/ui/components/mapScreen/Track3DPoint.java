/*
 * Immutable track point with position, altitude and time, compared by value through matching
 * equals and hashCode.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

/**
 * 3D 可视化轨迹点：含海拔 + 时间戳的简化模型。
 */
public final class Track3DPoint {
    /** 纬度 */
    public final double lat;
    /** 经度 */
    public final double lng;
    /** 海拔高度 */
    public final double altitude;
    /** 时间戳（秒） */
    public final long timeSec;

    public Track3DPoint(double lat, double lng, double altitude, long timeSec) {
        this.lat = lat;
        this.lng = lng;
        this.altitude = altitude;
        this.timeSec = timeSec;
    }

    @Override
    public final int hashCode() {
        // Combines the fields in declaration order with multiplier 31. timeSec enters through
        // Long.hashCode, which folds its high 32 bits into the low ones; e.g. timeSec 5
        // contributes 5.
        int result = Double.hashCode(lat) * 31;
        result = (result + Double.hashCode(lng)) * 31;
        result = (result + Double.hashCode(altitude)) * 31;
        return Long.hashCode(timeSec) + result;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("Track3DPoint(lat=").append(lat).append(", lng=").append(lng)
                .append(", altitude=").append(altitude).append(", timeSec=");
        return builder.append(timeSec).append(")").toString();
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Track3DPoint)) {
            return false;
        }
        Track3DPoint other = (Track3DPoint) o;
        // Double.compare treats NaN coordinates as equal to each other and 0.0 as different from
        // -0.0, matching Double.hashCode, so equal points always hash alike.
        if (Double.compare(lat, other.lat) != 0) {
            return false;
        }
        if (Double.compare(lng, other.lng) != 0) {
            return false;
        }
        if (Double.compare(altitude, other.altitude) != 0) {
            return false;
        }
        return timeSec == other.timeSec;
    }
}
