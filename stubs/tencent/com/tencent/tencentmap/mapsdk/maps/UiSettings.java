// Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk.maps, the version the app calls is not served): the
// map's built-in controls and gesture switch; it keeps what is set.
package com.tencent.tencentmap.mapsdk.maps;

public final class UiSettings {
    private boolean zoomControlsEnabled = true;
    private boolean compassEnabled;
    private boolean scaleViewEnabled = true;
    private boolean myLocationButtonEnabled;
    private boolean allGesturesEnabled = true;
    private int logoSize;
    private float logoScale = 1f;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) { zoomControlsEnabled = enabled; }
    public void setCompassEnabled(boolean enabled) { compassEnabled = enabled; }
    public void setScaleViewEnabled(boolean enabled) { scaleViewEnabled = enabled; }
    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButtonEnabled = enabled; }
    public void setAllGesturesEnabled(boolean enabled) { allGesturesEnabled = enabled; }
    public void setLogoSize(int size) { logoSize = size; }
    public void setLogoScale(float scale) { logoScale = scale; }

    public boolean isZoomControlsEnabled() { return zoomControlsEnabled; }
    public boolean isCompassEnabled() { return compassEnabled; }
    public boolean isScaleViewEnabled() { return scaleViewEnabled; }
    public boolean isMyLocationButtonEnabled() { return myLocationButtonEnabled; }
    /** With gestures off, drags and double taps leave the camera where it is. */
    public boolean isAllGesturesEnabled() { return allGesturesEnabled; }
    public int getLogoSize() { return logoSize; }
    public float getLogoScale() { return logoScale; }
}
