// Stand-in for the Mapbox Maps SDK v11 (com.mapbox.maps, not served by any registry): the camera
// fields a call wants to change; a null field leaves the current value.
package com.mapbox.maps;

import com.mapbox.geojson.Point;

/**
 * The SDK's CameraOptions also carries an anchor, a screen point that zoom and bearing changes are
 * applied around; this stub has no anchor field, getter or builder setter, so only center,
 * padding, zoom, bearing and pitch pass through it.
 */
public final class CameraOptions {
    private final Point center;
    private final EdgeInsets padding;
    private final Double zoom;
    private final Double bearing;
    private final Double pitch;

    private CameraOptions(Builder b) {
        center = b.center;
        padding = b.padding;
        zoom = b.zoom;
        bearing = b.bearing;
        pitch = b.pitch;
    }

    public Point getCenter() { return center; }
    public EdgeInsets getPadding() { return padding; }
    public Double getZoom() { return zoom; }
    public Double getBearing() { return bearing; }
    public Double getPitch() { return pitch; }

    public Builder toBuilder() {
        return new Builder().center(center).padding(padding).zoom(zoom).bearing(bearing).pitch(pitch);
    }

    @Override
    public String toString() {
        return "CameraOptions(center=" + center + ", padding=" + padding + ", zoom=" + zoom
                + ", bearing=" + bearing + ", pitch=" + pitch + ")";
    }

    public static final class Builder {
        private Point center;
        private EdgeInsets padding;
        private Double zoom;
        private Double bearing;
        private Double pitch;

        public Builder center(Point center) { this.center = center; return this; }
        public Builder padding(EdgeInsets padding) { this.padding = padding; return this; }
        public Builder zoom(Double zoom) { this.zoom = zoom; return this; }
        public Builder bearing(Double bearing) { this.bearing = bearing; return this; }
        public Builder pitch(Double pitch) { this.pitch = pitch; return this; }

        public CameraOptions build() {
            return new CameraOptions(this);
        }
    }
}
