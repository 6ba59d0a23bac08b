/*
 * Immutable value holding one decoded point. It records sequence number, latitude and longitude,
 * timestamp, altitude, speed, bearing, horizontal and vertical accuracy, distance, a significance
 * flag and consumedBytes. equals, hashCode and toString all cover the same twelve fields in
 * declaration order. Equality therefore requires every field to match, including consumedBytes and
 * the float readings.
 */
package com.belsaren.android.footprint.ble;

public final class BleDecodedPoint {
    public final int seq;
    public final double latitude;
    public final double longitude;
    public final long timestamp;
    public final double altitude;
    public final float speed;
    public final float bearing;
    public final float hAccuracy;
    public final float vAccuracy;
    public final double distance;
    public final boolean isSignificant;
    public final int consumedBytes;

    /**
     * Stores every argument unchanged with no range checks, so out-of-range coordinates or
     * negative accuracies are kept exactly as passed.
     */
    public BleDecodedPoint(int seq, double latitude, double longitude, long timestamp, double altitude, float speed, float bearing, float hAccuracy, float vAccuracy, double distance, boolean isSignificant, int consumedBytes) {
        this.seq = seq;
        this.latitude = latitude;
        this.longitude = longitude;
        this.timestamp = timestamp;
        this.altitude = altitude;
        this.speed = speed;
        this.bearing = bearing;
        this.hAccuracy = hAccuracy;
        this.vAccuracy = vAccuracy;
        this.distance = distance;
        this.isSignificant = isSignificant;
        this.consumedBytes = consumedBytes;
    }

    @Override
    public final int hashCode() {
        // Standard 31-multiplier chain. The locals are partial sums whose names do not match their
        // contents. For example, latitudeHash already holds (31 * h(seq) + h(latitude)) * 31, and
        // several later lines fold in two fields at once. The final value is 31 times the sum for
        // the first eleven fields, plus h(consumedBytes).
        int hash = Integer.hashCode(this.seq) * 31;
        int latitudeHash = (hash + Double.hashCode(this.latitude)) * 31;
        int timestampHash = (((latitudeHash + Double.hashCode(this.longitude)) * 31) + Long.hashCode(this.timestamp)) * 31;
        int altitudeHash = (timestampHash + Double.hashCode(this.altitude)) * 31;
        int speedHash = (altitudeHash + Float.hashCode(this.speed)) * 31;
        int bearingHash = (speedHash + Float.hashCode(this.bearing)) * 31;
        int hAccuracyHash = (bearingHash + Float.hashCode(this.hAccuracy)) * 31;
        int vAccuracyHash = (hAccuracyHash + Float.hashCode(this.vAccuracy)) * 31;
        int significantHash = (((vAccuracyHash + Double.hashCode(this.distance)) * 31) + Boolean.hashCode(this.isSignificant)) * 31;
        return Integer.hashCode(this.consumedBytes) + significantHash;
    }

    @Override
    public final String toString() {
        // Produces "BleDecodedPoint(seq=..., latitude=..., ..., consumedBytes=...)" with Java's
        // default number formatting.
        StringBuilder sb = new StringBuilder("BleDecodedPoint(seq=");
        sb.append(this.seq);
        sb.append(", latitude=");
        sb.append(this.latitude);
        sb.append(", longitude=");
        sb.append(this.longitude);
        sb.append(", timestamp=");
        sb.append(this.timestamp);
        sb.append(", altitude=");
        sb.append(this.altitude);
        sb.append(", speed=");
        sb.append(this.speed);
        sb.append(", bearing=");
        sb.append(this.bearing);
        sb.append(", hAccuracy=");
        sb.append(this.hAccuracy);
        sb.append(", vAccuracy=");
        sb.append(this.vAccuracy);
        sb.append(", distance=");
        sb.append(this.distance);
        sb.append(", isSignificant=");
        sb.append(this.isSignificant);
        sb.append(", consumedBytes=");
        sb.append(this.consumedBytes);
        sb.append(")");
        return sb.toString();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BleDecodedPoint)) {
            return false;
        }
        BleDecodedPoint bleDecodedPoint = (BleDecodedPoint) obj;
        // Floating fields use Double.compare and Float.compare, so NaN equals NaN and 0.0 differs
        // from -0.0, consistent with the boxed hashCode calls above. Because both methods use the
        // same twelve fields, equal points always hash equally.
        return this.seq == bleDecodedPoint.seq && Double.compare(this.latitude, bleDecodedPoint.latitude) == 0 && Double.compare(this.longitude, bleDecodedPoint.longitude) == 0 && this.timestamp == bleDecodedPoint.timestamp && Double.compare(this.altitude, bleDecodedPoint.altitude) == 0 && Float.compare(this.speed, bleDecodedPoint.speed) == 0 && Float.compare(this.bearing, bleDecodedPoint.bearing) == 0 && Float.compare(this.hAccuracy, bleDecodedPoint.hAccuracy) == 0 && Float.compare(this.vAccuracy, bleDecodedPoint.vAccuracy) == 0 && Double.compare(this.distance, bleDecodedPoint.distance) == 0 && this.isSignificant == bleDecodedPoint.isSignificant && this.consumedBytes == bleDecodedPoint.consumedBytes;
    }
}
