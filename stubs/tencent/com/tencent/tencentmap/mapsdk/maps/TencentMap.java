// Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk.maps, the version the app calls
// is not served): the map of a MapView, with no renderer. It keeps everything it is handed
// (markers, polylines, circles, vector overlays, map type and style, layer switches, the
// my-location source, style and listeners) and the camera. Camera changes apply at once and are
// reported to the camera listener; projection and bounds fitting are real Web-Mercator
// computations over the camera and the view's size (256 px tiles times the screen density; tilt
// is not modelled).
package com.tencent.tencentmap.mapsdk.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.tencent.map.sdk.utilities.visualization.scatterplot.DotScatterPlotOverlay;
import com.tencent.map.sdk.utilities.visualization.scatterplot.DotScatterPlotOverlayProvider;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.Circle;
import com.tencent.tencentmap.mapsdk.maps.model.CircleOptions;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.MyLocationStyle;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;
import com.tencent.tencentmap.mapsdk.maps.model.TencentMapGestureListener;
import com.tencent.tencentmap.mapsdk.maps.model.VectorOverlay;
import com.tencent.tencentmap.mapsdk.maps.model.VectorOverlayProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TencentMap {
    private static final double TILE_SIZE = 256.0;
    private static final double MAX_LAT = 85.051128779806604;

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<VectorOverlay> vectorOverlays = new ArrayList<>();

    // Tiananmen, as the SDK opens.
    private CameraPosition camera = new CameraPosition(new LatLng(39.908823, 116.39747), 11f, 0f, 0f);
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private float minZoom = 3f;
    private float maxZoom = 20f;

    private int mapType = 1000;
    private int mapStyle;
    private boolean overSeaEnable = true;
    private boolean poisEnabled = true;
    private boolean building3dEffectEnable = true;
    private boolean baseMapEnabled = true;
    private boolean buildingEnable = true;
    private boolean indoorEnabled;
    private boolean trafficEnabled;

    private boolean myLocationEnabled;
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private LocationSource locationSource;
    private Location myLocation;
    private final LocationSource.OnLocationChangedListener locationListener = location -> myLocation = location;

    private boolean loaded;
    private final List<OnMapLoadedCallback> loadedCallbacks = new ArrayList<>();
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private final List<TencentMapGestureListener> gestureListeners = new ArrayList<>();

    TencentMap(MapView view) {
        this.view = view;
        handler.post(this::markLoaded);
    }

    // ---- overlays ----

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles);
        circles.add(circle);
        return circle;
    }

    /** Only scatter plots are supported; any other provider throws IllegalArgumentException. */
    public VectorOverlay addVectorOverlay(VectorOverlayProvider provider) {
        // The SDK also takes its other visualization providers, such as heat maps; here anything
        // that is not a dot scatter plot is refused.
        if (!(provider instanceof DotScatterPlotOverlayProvider)) {
            throw new IllegalArgumentException("unsupported vector overlay provider: " + provider);
        }
        VectorOverlay overlay = new DotScatterPlotOverlay((DotScatterPlotOverlayProvider) provider, vectorOverlays);
        vectorOverlays.add(overlay);
        return overlay;
    }

    /** The markers now on the map, oldest first; the same for the getters below. */
    public List<Marker> getMarkers() { return Collections.unmodifiableList(new ArrayList<>(markers)); }
    public List<Polyline> getPolylines() { return Collections.unmodifiableList(new ArrayList<>(polylines)); }
    public List<Circle> getCircles() { return Collections.unmodifiableList(new ArrayList<>(circles)); }
    public List<VectorOverlay> getVectorOverlays() { return Collections.unmodifiableList(new ArrayList<>(vectorOverlays)); }

    // ---- camera ----

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        applyCamera(update, CameraPosition.Trigger.API);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0L, null);
    }

    /** Lands on the target at once (there is nothing to animate), then reports onFinish. */
    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        // durationMs is ignored and onCameraChange fires once for the final position, where the
        // SDK moves over the duration and reports positions along the way;
        // CancelableCallback.onCancel is never called, since nothing can interrupt the move.
        applyCamera(update, CameraPosition.Trigger.API);
        if (callback != null) callback.onFinish();
    }

    private void applyCamera(CameraUpdate update, CameraPosition.Trigger trigger) {
        setCamera(update.resolve(this));
        notifyCameraFinished(trigger);
    }

    void setCamera(CameraPosition position) {
        float zoom = Math.max(minZoom, Math.min(maxZoom, position.zoom));
        LatLng target = new LatLng(Math.max(-MAX_LAT, Math.min(MAX_LAT, position.target.latitude)), position.target.longitude);
        camera = new CameraPosition(target, zoom, Math.max(0f, Math.min(75f, position.tilt)), position.bearing);
        if (cameraChangeListener != null) cameraChangeListener.onCameraChange(camera);
    }

    void notifyCameraFinished(CameraPosition.Trigger trigger) {
        if (cameraChangeListener != null) cameraChangeListener.onCameraChangeFinished(camera);
        for (TencentMapGestureListener l : new ArrayList<>(gestureListeners)) {
            l.onMapStable();
            l.onMapStableBy(trigger);
        }
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    /** Pixels kept free at each edge; the camera target sits at the centre of the rest. */
    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public void setMaxZoomLevel(int zoom) {
        maxZoom = zoom;
        if (camera.zoom > maxZoom) setCamera(camera);
    }

    public float getMaxZoomLevel() { return maxZoom; }
    public float getMinZoomLevel() { return minZoom; }

    // ---- map type, style and layers ----

    public void setMapType(int type) { mapType = type; }
    public int getMapType() { return mapType; }
    public void setMapStyle(int style) { mapStyle = style; }
    public int getMapStyle() { return mapStyle; }
    public void setOverSeaEnable(boolean enable) { overSeaEnable = enable; }
    public boolean isOverSeaEnable() { return overSeaEnable; }
    public void setPoisEnabled(boolean enabled) { poisEnabled = enabled; }
    public boolean isPoisEnabled() { return poisEnabled; }
    public void setBuilding3dEffectEnable(boolean enable) { building3dEffectEnable = enable; }
    public boolean isBuilding3dEffectEnable() { return building3dEffectEnable; }
    public void setBaseMapEnabled(boolean enabled) { baseMapEnabled = enabled; }
    public boolean isBaseMapEnabled() { return baseMapEnabled; }
    public void setBuildingEnable(boolean enable) { buildingEnable = enable; }
    public boolean isBuildingEnable() { return buildingEnable; }
    public void setIndoorEnabled(boolean enabled) { indoorEnabled = enabled; }
    public boolean isIndoorEnabled() { return indoorEnabled; }
    public void setTrafficEnabled(boolean enabled) { trafficEnabled = enabled; }
    public boolean isTrafficEnabled() { return trafficEnabled; }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // ---- my location ----

    /** While enabled, the location source is active and its fixes become getMyLocation(). */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) return;
        myLocationEnabled = enabled;
        if (locationSource != null) {
            if (enabled) locationSource.activate(locationListener); else locationSource.deactivate();
        }
    }

    public boolean isMyLocationEnabled() { return myLocationEnabled; }

    public void setMyLocationStyle(MyLocationStyle style) { myLocationStyle = style; }
    public MyLocationStyle getMyLocationStyle() { return myLocationStyle; }

    public void setLocationSource(LocationSource source) {
        if (locationSource != null && myLocationEnabled) locationSource.deactivate();
        locationSource = source;
        if (source != null && myLocationEnabled) source.activate(locationListener);
    }

    public Location getMyLocation() { return myLocation; }

    // ---- listeners ----

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallbacks.clear();
        addOnMapLoadedCallback(callback);
    }

    /** Called once the map has loaded; a callback added after that is called on the main looper. */
    public void addOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (callback == null) return;
        if (loaded) handler.post(callback::onMapLoaded); else loadedCallbacks.add(callback);
    }

    void markLoaded() {
        if (loaded) return;
        loaded = true;
        for (OnMapLoadedCallback c : new ArrayList<>(loadedCallbacks)) c.onMapLoaded();
        loadedCallbacks.clear();
    }

    public void setOnMapClickListener(OnMapClickListener listener) { mapClickListener = listener; }
    public void setOnMapLongClickListener(OnMapLongClickListener listener) { mapLongClickListener = listener; }
    public void setOnCameraChangeListener(OnCameraChangeListener listener) { cameraChangeListener = listener; }
    public void addTencentMapGestureListener(TencentMapGestureListener listener) { gestureListeners.add(listener); }
    public void removeTencentMapGestureListener(TencentMapGestureListener listener) { gestureListeners.remove(listener); }

    OnMapClickListener mapClickListener() { return mapClickListener; }
    OnMapLongClickListener mapLongClickListener() { return mapLongClickListener; }
    List<TencentMapGestureListener> gestureListeners() { return new ArrayList<>(gestureListeners); }

    /** Draws the map view into a bitmap and hands it over on the main looper. */
    public void snapshot(SnapshotReadyCallback callback) {
        handler.post(() -> {
            // The bitmap holds only what the FrameLayout draws (its background and any child
            // views), not the map's tiles and overlays as the SDK's snapshot does.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            callback.onSnapshotReady(bitmap);
        });
    }

    // ---- Web-Mercator projection over the camera ----

    int viewWidth() {
        return view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
    }

    int viewHeight() {
        return view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
    }

    private double worldSize(double zoom) {
        return TILE_SIZE * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    private double[] project(LatLng p, double zoom) {
        double size = worldSize(zoom);
        double siny = Math.sin(Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, p.latitude))));
        return new double[] {(p.longitude + 180.0) / 360.0 * size, (0.5 - Math.log((1 + siny) / (1 - siny)) / (4 * Math.PI)) * size};
    }

    private LatLng unproject(double x, double y, double zoom) {
        double size = worldSize(zoom);
        double n = Math.PI - 2 * Math.PI * y / size;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), x / size * 360.0 - 180.0);
    }

    private double[] centrePixel(int left, int top, int right, int bottom) {
        return new double[] {left + (viewWidth() - left - right) / 2.0, top + (viewHeight() - top - bottom) / 2.0};
    }

    /** Screen pixel of [latLng] under the current camera. */
    double[] pixelOf(LatLng latLng) {
        double[] c = project(camera.target, camera.zoom);
        double[] p = project(latLng, camera.zoom);
        double b = Math.toRadians(camera.bearing);
        double dx = p[0] - c[0];
        double dy = p[1] - c[1];
        double[] o = centrePixel(paddingLeft, paddingTop, paddingRight, paddingBottom);
        return new double[] {o[0] + dx * Math.cos(b) + dy * Math.sin(b), o[1] - dx * Math.sin(b) + dy * Math.cos(b)};
    }

    /** Coordinate under screen pixel (x, y) with the current camera. */
    LatLng coordinateAt(double x, double y) {
        double[] o = centrePixel(paddingLeft, paddingTop, paddingRight, paddingBottom);
        double b = Math.toRadians(camera.bearing);
        double sx = x - o[0];
        double sy = y - o[1];
        double[] c = project(camera.target, camera.zoom);
        return unproject(c[0] + sx * Math.cos(b) - sy * Math.sin(b), c[1] + sx * Math.sin(b) + sy * Math.cos(b), camera.zoom);
    }

    /** North-up camera that shows [bounds] inside the view less the given pixels on each side. */
    CameraPosition fitBounds(LatLngBounds bounds, int left, int top, int right, int bottom) {
        double[] sw = project(bounds.southwest, 0);
        double[] ne = project(bounds.northeast, 0);
        double spanX = Math.abs(ne[0] - sw[0]);
        double spanY = Math.abs(sw[1] - ne[1]);
        double availableWidth = Math.max(1, viewWidth() - left - right);
        double availableHeight = Math.max(1, viewHeight() - top - bottom);
        double zoom = Math.min(
                spanX > 0 ? log2(availableWidth / spanX) : maxZoom,
                spanY > 0 ? log2(availableHeight / spanY) : maxZoom);
        zoom = Math.max(minZoom, Math.min(maxZoom, zoom));
        double scale = Math.pow(2, zoom);
        double[] mapCentre = centrePixel(paddingLeft, paddingTop, paddingRight, paddingBottom);
        double[] fitCentre = centrePixel(left, top, right, bottom);
        double x = (sw[0] + ne[0]) / 2 * scale - (fitCentre[0] - mapCentre[0]);
        double y = (sw[1] + ne[1]) / 2 * scale - (fitCentre[1] - mapCentre[1]);
        return new CameraPosition(unproject(x, y, zoom), (float) zoom, 0f, 0f);
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    // ---- callback types ----

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);

        void onCameraChangeFinished(CameraPosition cameraPosition);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap bitmap);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
