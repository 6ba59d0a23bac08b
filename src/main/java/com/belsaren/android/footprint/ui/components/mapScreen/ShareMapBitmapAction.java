/*
 * Runs one share or stop action chosen by mode. Modes 0 to 9, built by the first constructor,
 * render the map to a bitmap through ShareDialogKt.captureMapBitmap and send it on: to WeChat with
 * true or false as the last flag, to QQ, to a generic image share, or into the gallery with a
 * toast. The second constructor sets mode 10, which reuses the same Object fields for screen
 * state, a task scope, a track provider, a recorder and a location manager, and launches a task
 * that stops the current run. A null bitmap or null result from a save ends a capture mode with no
 * further step.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.compose.runtime.MutableState;
import androidx.compose.ui.unit.Density;

import com.belsaren.android.footprint.R;
import com.belsaren.android.footprint.data.TrackDataProvider;
import com.belsaren.android.footprint.location.LocationDataRecorder;
import com.belsaren.android.footprint.location.LocationManager2;
import com.belsaren.android.footprint.utils.ImageShareUtils;

import screenstate.MapScreenState;

import tasks.TaskLauncher;
import tasks.TaskScope;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ShareMapBitmapAction implements Function0 {
    // Selects which share target (or the stop-running action) this instance runs.
    public final int mode;
    /**
     * The source Bitmap for modes 0 to 9, and the MapScreenState for the stop action.
     */
    public final Object captureActions;
    /**
     * A MutableState used in capture for modes 0 to 9, and the TaskScope that launches the stop
     * task otherwise.
     */
    public final Object $mapState;
    /**
     * The View to capture in modes 0 to 9, and the LocationDataRecorder for the stop action.
     */
    public final Object mapView;
    /**
     * The Density used in capture for modes 0 to 9, and the LocationManager2 for the stop action.
     */
    public final Object $density;
    /**
     * A second MutableState used in capture for modes 0 to 9, and the TrackDataProvider for the
     * stop action.
     */
    public final Object $exportMode;
    /**
     * Used by every mode: for saving, sharing and toasts, and handed to the stop task.
     */
    public final Context $context;

    /**
     * Mode must be 0 to 9 here. A larger value reaches the default branch, which casts the stored
     * Bitmap to MapScreenState and throws ClassCastException.
     */
    public ShareMapBitmapAction(Bitmap bitmap, MutableState mutableState, View view, Density density,
            MutableState mutableState2, Context context, int mode) {
        this.mode = mode;
        this.captureActions = bitmap;
        this.$mapState = mutableState;
        this.mapView = view;
        this.$density = density;
        this.$exportMode = mutableState2;
        this.$context = context;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0: {
                // Every capture mode calls captureMapBitmap with the same five fields, so modes
                // differ only in where the result goes. Modes 0 and 6 are the same WeChat share
                // with true.
                Bitmap bitmap = ShareDialogKt.captureMapBitmap((Bitmap) this.captureActions,
                        (MutableState) this.$mapState, (View) this.mapView, (Density) this.$density,
                        (MutableState) this.$exportMode);
                // A null bitmap skips saving and sharing, and the action still returns
                // Unit.INSTANCE.
                if (bitmap != null) {
                    // The bitmap is first written to a cache Uri, since the share helpers take a
                    // Uri rather than a Bitmap. A null Uri stops before any share.
                    Uri saveBitmapToCacheUri = ImageShareUtils.saveBitmapToCacheUri(this.$context, bitmap);
                    if (saveBitmapToCacheUri != null) {
                        ImageShareUtils.shareToWeChat(this.$context, saveBitmapToCacheUri, true);
                    }
                }
                return Unit.INSTANCE;
            }
            case 1: {
                Bitmap bitmap2 = ShareDialogKt.captureMapBitmap((Bitmap) this.captureActions,
                        (MutableState) this.$mapState, (View) this.mapView, (Density) this.$density,
                        (MutableState) this.$exportMode);
                if (bitmap2 != null) {
                    Uri saveBitmapToCacheUri = ImageShareUtils.saveBitmapToCacheUri(this.$context, bitmap2);
                    if (saveBitmapToCacheUri != null) {
                        // Modes 1 and 7 both go to shareToQq with the same arguments.
                        ImageShareUtils.shareToQq(this.$context, saveBitmapToCacheUri);
                    }
                }
                return Unit.INSTANCE;
            }
            case 2: {
                Bitmap bitmap3 = ShareDialogKt.captureMapBitmap((Bitmap) this.captureActions,
                        (MutableState) this.$mapState, (View) this.mapView, (Density) this.$density,
                        (MutableState) this.$exportMode);
                if (bitmap3 != null) {
                    Uri saveBitmapToCacheUri = ImageShareUtils.saveBitmapToCacheUri(this.$context, bitmap3);
                    if (saveBitmapToCacheUri != null) {
                        // Modes 2 and 4 both hand the Uri to the generic shareImage.
                        ImageShareUtils.shareImage(this.$context, saveBitmapToCacheUri);
                    }
                }
                return Unit.INSTANCE;
            }
            case 3: {
                Bitmap bitmap4 = ShareDialogKt.captureMapBitmap((Bitmap) this.captureActions,
                        (MutableState) this.$mapState, (View) this.mapView, (Density) this.$density,
                        (MutableState) this.$exportMode);
                if (bitmap4 != null) {
                    Context context2 = this.$context;
                    // Gallery saving takes the Bitmap directly, without the cache Uri; the
                    // returned object is only checked against null.
                    Object saveBitmapToGallery = ImageShareUtils.saveBitmapToGallery(context2, bitmap4);
                    if (saveBitmapToGallery != null) {
                        // The toast uses duration 0, which is Toast.LENGTH_SHORT, and appears only
                        // when the gallery save returned non-null. Modes 3 and 8 behave alike.
                        Toast.makeText(context2, context2.getString(R.string.share_saved), 0).show();
                    }
                }
                return Unit.INSTANCE;
            }
            case 4: {
                Bitmap bitmap5 = ShareDialogKt.captureMapBitmap((Bitmap) this.captureActions,
                        (MutableState) this.$mapState, (View) this.mapView, (Density) this.$density,
                        (MutableState) this.$exportMode);
                if (bitmap5 != null) {
                    Uri saveBitmapToCacheUri = ImageShareUtils.saveBitmapToCacheUri(this.$context, bitmap5);
                    if (saveBitmapToCacheUri != null) {
                        ImageShareUtils.shareImage(this.$context, saveBitmapToCacheUri);
                    }
                }
                return Unit.INSTANCE;
            }
            case 5: {
                Bitmap bitmap6 = ShareDialogKt.captureMapBitmap((Bitmap) this.captureActions,
                        (MutableState) this.$mapState, (View) this.mapView, (Density) this.$density,
                        (MutableState) this.$exportMode);
                if (bitmap6 != null) {
                    Uri saveBitmapToCacheUri = ImageShareUtils.saveBitmapToCacheUri(this.$context, bitmap6);
                    if (saveBitmapToCacheUri != null) {
                        // Modes 5 and 9 pass false as the last WeChat flag, where modes 0 and 6
                        // pass true.
                        ImageShareUtils.shareToWeChat(this.$context, saveBitmapToCacheUri, false);
                    }
                }
                return Unit.INSTANCE;
            }
            case 6: {
                Bitmap bitmap7 = ShareDialogKt.captureMapBitmap((Bitmap) this.captureActions,
                        (MutableState) this.$mapState, (View) this.mapView, (Density) this.$density,
                        (MutableState) this.$exportMode);
                if (bitmap7 != null) {
                    Uri saveBitmapToCacheUri = ImageShareUtils.saveBitmapToCacheUri(this.$context, bitmap7);
                    if (saveBitmapToCacheUri != null) {
                        ImageShareUtils.shareToWeChat(this.$context, saveBitmapToCacheUri, true);
                    }
                }
                return Unit.INSTANCE;
            }
            case 7: {
                Bitmap bitmap8 = ShareDialogKt.captureMapBitmap((Bitmap) this.captureActions,
                        (MutableState) this.$mapState, (View) this.mapView, (Density) this.$density,
                        (MutableState) this.$exportMode);
                if (bitmap8 != null) {
                    Uri saveBitmapToCacheUri = ImageShareUtils.saveBitmapToCacheUri(this.$context, bitmap8);
                    if (saveBitmapToCacheUri != null) {
                        ImageShareUtils.shareToQq(this.$context, saveBitmapToCacheUri);
                    }
                }
                return Unit.INSTANCE;
            }
            case 8: {
                Bitmap bitmap9 = ShareDialogKt.captureMapBitmap((Bitmap) this.captureActions,
                        (MutableState) this.$mapState, (View) this.mapView, (Density) this.$density,
                        (MutableState) this.$exportMode);
                if (bitmap9 != null) {
                    Context context3 = this.$context;
                    Object saveBitmapToGallery2 = ImageShareUtils.saveBitmapToGallery(context3, bitmap9);
                    if (saveBitmapToGallery2 != null) {
                        Toast.makeText(context3, context3.getString(R.string.share_saved), 0).show();
                    }
                }
                return Unit.INSTANCE;
            }
            case 9: {
                Bitmap bitmap10 = ShareDialogKt.captureMapBitmap((Bitmap) this.captureActions,
                        (MutableState) this.$mapState, (View) this.mapView, (Density) this.$density,
                        (MutableState) this.$exportMode);
                if (bitmap10 != null) {
                    Uri saveBitmapToCacheUri = ImageShareUtils.saveBitmapToCacheUri(this.$context, bitmap10);
                    if (saveBitmapToCacheUri != null) {
                        ImageShareUtils.shareToWeChat(this.$context, saveBitmapToCacheUri, false);
                    }
                }
                return Unit.INSTANCE;
            }
            // Reached by mode 10 from the second constructor, and also by any mode above 9.
            default: {
                // Integer division truncates to whole seconds, so 12,999 ms gives 12.
                final long currentTimeMillis = System.currentTimeMillis() / 1000;
                final MapScreenState mapScreenState = (MapScreenState) this.captureActions;
                // runningStartTime's value is cast to Number and unboxed to long; a non-Number
                // value throws ClassCastException.
                final long longValue = ((Number) mapScreenState.runningStartTime.getValue()).longValue();
                // The start time, last refresh time and current time are all read now, before
                // launch, so the task works with values from the moment of the stop request.
                final long lastRefreshTime = mapScreenState.getLastRefreshTime();
                final Context context = this.$context;
                final TrackDataProvider trackDataProvider = (TrackDataProvider) this.$exportMode;
                final LocationDataRecorder recorder = (LocationDataRecorder) this.mapView;
                final LocationManager2 manager = (LocationManager2) this.$density;
                // The stop task receives the provider, then the three times in the order last
                // refresh, now, start, then the screen state, recorder, manager and context. Its
                // last argument is null.
                MapScreenKt$MapScreen$19$stopRunning$1$1$1 stopRunning = new MapScreenKt$MapScreen$19$stopRunning$1$1$1(
                        trackDataProvider, lastRefreshTime, currentTimeMillis, longValue, mapScreenState, recorder,
                        manager, context, null);
                // Returns the launch result instead of Unit.INSTANCE.
                return TaskLauncher.launch((TaskScope) this.$mapState, null, stopRunning, 3);
            }
        }
    }

    /**
     * Fixes mode at 10 and stores each collaborator in the field the default branch casts it from.
     * The screen state goes to captureActions, the scope to $mapState, the provider to
     * $exportMode, the recorder to mapView and the manager to $density.
     */
    public ShareMapBitmapAction(MapScreenState mapScreenState, TaskScope coroutineScope,
            TrackDataProvider trackDataProvider, LocationDataRecorder locationDataRecorder,
            LocationManager2 locationManager2, Context context) {
        this.mode = 10;
        this.captureActions = mapScreenState;
        this.$mapState = coroutineScope;
        this.$exportMode = trackDataProvider;
        this.mapView = locationDataRecorder;
        this.$density = locationManager2;
        this.$context = context;
    }
}
