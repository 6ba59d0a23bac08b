/*
 * Switches the map screen into running mode and can also show a floating window. It sets the view
 * model's hidden state to true, puts the location recorder and the location manager into running
 * mode, clears the path points and route segments, and records a start time. Next it hands a job
 * built from that time to C_2.z. Last, when the auto-show preference is true and overlay
 * permission is granted, it starts FloatingRunningService.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import app.mapscreen.MapScreenState;
import app.prefs.PrefsStore;

import com.belsaren.android.footprint.location.LocationDataRecorder;
import com.belsaren.android.footprint.location.LocationManager2;
import com.belsaren.android.footprint.prefs.AppPrefs$Companion;
import com.belsaren.android.footprint.service.FloatingRunningService;

import i4.A_2;
import i4.C_2;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class StartFloatingWindowAction implements Function0 {
    public final MapScreenState $viewModel;
    public final LocationDataRecorder $locationService;
    public final LocationManager2 $locationController;
    public final A_2 $coroutineScope;
    public final Context $context;

    public StartFloatingWindowAction(MapScreenState mapScreenState, LocationDataRecorder locationDataRecorder, LocationManager2 locationManager2, A_2 coroutineScope, Context context) {
        this.$viewModel = mapScreenState;
        this.$locationService = locationDataRecorder;
        this.$locationController = locationManager2;
        this.$coroutineScope = coroutineScope;
        this.$context = context;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        this.$viewModel.hidden.setValue(Boolean.TRUE);
        this.$locationService.setRunningMode(true);
        this.$locationController.setRunningMode(true);
        this.$viewModel.setPathPoints(new ArrayList<>());
        this.$viewModel.routeSegments.setValue(A2.G.d);
        // A single seconds value is taken once and reused for lastRefreshTime, the stored running
        // start time and the job, so all three agree exactly.
        long currentTime = System.currentTimeMillis() / 1000;
        this.$viewModel.lastRefreshTime.setValue(Long.valueOf(currentTime));
        AppPrefs$Companion companion = PrefsStore.Companion;
        companion.getSharedInstance().setRunningStartTime(currentTime);
        MapScreenKt$MapScreen$19$69$1$1 job = new MapScreenKt$MapScreen$19$69$1$1(currentTime, this.$viewModel, null);
        C_2.z(this.$coroutineScope, null, job, 3);
        PrefsStore prefsStore = companion.getSharedInstance();
        U2.u property = PrefsStore.$$delegatedProperties[94];
        if ((Boolean) prefsStore.runningAutoShowFloatingWindow$delegate.getValue(prefsStore, property)) {
            Context context = this.$context;
            // Without overlay permission nothing is started and only a message is printed. The
            // running mode and cleared state set above stay in effect.
            if (Settings.canDrawOverlays(context)) {
                Intent service = new Intent(context, FloatingRunningService.class);
                // On API 26 and above the service intent goes through f.o; older versions call
                // startService directly.
                if (Build.VERSION.SDK_INT >= 26) {
                    androidx.xr.scenecore.f.o(context, service);
                } else {
                    context.startService(service);
                }
                System.out.println("FloatingRunningService started");
            } else {
                System.out.println("Overlay permission not granted, cannot show running floating window");
            }
        }
        return Unit.INSTANCE;
    }
}
