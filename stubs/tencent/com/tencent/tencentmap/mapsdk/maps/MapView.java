// Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk.maps, the version the app calls
// is not served): the map view, a plain FrameLayout with no renderer. getMap() always returns its
// working TencentMap; the map reports itself loaded on the main looper. Touches become the map's
// gesture callbacks: taps and long presses report the coordinate under the finger, a drag pans the
// camera, a double tap zooms in.
package com.tencent.tencentmap.mapsdk.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.TencentMapGestureListener;

public class MapView extends FrameLayout {
    private final TencentMap map;
    private final TencentMapOptions options;
    private final GestureDetector detector;
    private boolean cameraMovedByGesture;

    public MapView(Context context) {
        this(context, new TencentMapOptions());
    }

    public MapView(Context context, TencentMapOptions options) {
        super(context);
        this.options = options;
        setBackgroundColor(Color.rgb(0xF2, 0xEF, 0xE9));
        map = new TencentMap(this);
        detector = new GestureDetector(context, new Gestures());
    }

    public TencentMap getMap() {
        return map;
    }

    public TencentMapOptions getMapOptions() {
        return options;
    }

    /**
     * These lifecycle calls have empty bodies here, while the SDK's MapView uses them to start,
     * pause and release its rendering; the app may still call them in step with its activity.
     */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only this GestureDetector sees touches, so pinch zoom and two-finger rotate or tilt,
        // which the SDK's map handles, leave the camera unchanged here.
        detector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            for (TencentMapGestureListener l : map.gestureListeners()) l.onUp(event.getX(), event.getY());
            if (cameraMovedByGesture) {
                cameraMovedByGesture = false;
                map.notifyCameraFinished(CameraPosition.Trigger.GESTURE);
            }
        }
        return true;
    }

    private final class Gestures extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            for (TencentMapGestureListener l : map.gestureListeners()) l.onDown(e.getX(), e.getY());
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            boolean consumed = false;
            for (TencentMapGestureListener l : map.gestureListeners()) consumed |= l.onSingleTap(e.getX(), e.getY());
            if (!consumed && map.mapClickListener() != null) {
                map.mapClickListener().onMapClick(map.coordinateAt(e.getX(), e.getY()));
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            boolean consumed = false;
            for (TencentMapGestureListener l : map.gestureListeners()) consumed |= l.onDoubleTap(e.getX(), e.getY());
            if (!consumed && map.getUiSettings().isAllGesturesEnabled()) {
                map.animateCamera(CameraUpdateFactory.zoomIn());
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            boolean consumed = false;
            for (TencentMapGestureListener l : map.gestureListeners()) consumed |= l.onLongPress(e.getX(), e.getY());
            if (!consumed && map.mapLongClickListener() != null) {
                map.mapLongClickListener().onMapLongClick(map.coordinateAt(e.getX(), e.getY()));
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean consumed = false;
            for (TencentMapGestureListener l : map.gestureListeners()) consumed |= l.onScroll(distanceX, distanceY);
            if (!consumed && map.getUiSettings().isAllGesturesEnabled()) {
                // The point that was under the finger follows it.
                double[] centre = map.pixelOf(map.getCameraPosition().target);
                LatLng target = map.coordinateAt(centre[0] + distanceX, centre[1] + distanceY);
                CameraPosition c = map.getCameraPosition();
                map.setCamera(new CameraPosition(target, c.zoom, c.tilt, c.bearing));
                cameraMovedByGesture = true;
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling only reaches the gesture listeners; the camera stays where the last scroll
            // left it, with none of the SDK map's momentum panning.
            for (TencentMapGestureListener l : map.gestureListeners()) l.onFling(velocityX, velocityY);
            return true;
        }
    }
}
