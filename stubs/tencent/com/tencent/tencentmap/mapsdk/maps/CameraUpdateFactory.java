// Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk.maps, the version the app calls is not served): builds
// camera changes. Bounds are fitted with a real Web-Mercator computation over the view's size.
package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1f);
    }

    public static CameraUpdate zoomOut() {
        return zoomBy(-1f);
    }

    private static CameraUpdate zoomBy(float amount) {
        return new CameraUpdate() {
            @Override
            CameraPosition resolve(TencentMap map) {
                CameraPosition c = map.getCameraPosition();
                return new CameraPosition(c.target, c.zoom + amount, c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition resolve(TencentMap map) {
                CameraPosition c = map.getCameraPosition();
                return new CameraPosition(latLng, c.zoom, c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition resolve(TencentMap map) {
                CameraPosition c = map.getCameraPosition();
                return new CameraPosition(latLng, zoom, c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition resolve(TencentMap map) {
                return position;
            }
        };
    }

    /** Turns the map to [bearing] and tilts it to [tilt], both in degrees. */
    public static CameraUpdate rotateTo(float bearing, float tilt) {
        return new CameraUpdate() {
            @Override
            CameraPosition resolve(TencentMap map) {
                CameraPosition c = map.getCameraPosition();
                return new CameraPosition(c.target, c.zoom, tilt, bearing);
            }
        };
    }

    /** Fits [bounds] inside the view less [padding] pixels on every side, north up. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return newLatLngBoundsRect(bounds, padding, padding, padding, padding);
    }

    /** Fits [bounds] inside the view less the given pixels on each side, north up. */
    public static CameraUpdate newLatLngBoundsRect(LatLngBounds bounds, int paddingLeft, int paddingRight, int paddingTop, int paddingBottom) {
        return new CameraUpdate() {
            @Override
            CameraPosition resolve(TencentMap map) {
                return map.fitBounds(bounds, paddingLeft, paddingTop, paddingRight, paddingBottom);
            }
        };
    }
}
