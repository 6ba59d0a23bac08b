/*
 * A Runnable whose behaviour is chosen by nearbyNode. Mode 0 refreshes the LocationService
 * notification. Mode 1 waits 200 ms, then posts a mode-0 task to the main looper so the refresh
 * runs on the main thread. Mode 2 writes a fixed log entry. Every other value runs the wake-lock
 * alarm receiver's wake-up check. Modes 0 to 2 cast the stored Context to LocationService, while
 * the default mode works with any Context.
 */
package com.belsaren.android.footprint.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belsaren.android.footprint.Manager.LocalLogManager;

public final class LocationServiceTask implements Runnable {
    /**
     * Must be a LocationService for modes 0, 1 and 2, because those branches cast it; otherwise
     * they throw ClassCastException.
     */
    public final Context centroid;
    public final int nearbyNode;

    public LocationServiceTask(Context context, int i) {
        this.nearbyNode = i;
        this.centroid = context;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Context centroid = this.centroid;
        // Mode 1 works together with mode 0: it builds a new mode-0 task around the same service
        // rather than calling updateNotification itself.
        switch (this.nearbyNode) {
            case 0:
                {
                    LocationService.Companion companion = LocationService.Companion;
                    ((LocationService) centroid).updateNotification();
                    return;
                }
            case 1:
                {
                    LocationService service = (LocationService) centroid;
                    LocationService.Companion companion = LocationService.Companion;
                    try {
                        // The sleep blocks whichever thread runs this task, so running mode 1 on
                        // the main thread would stall it for 200 ms.
                        Thread.sleep(200L);
                        // Posting to the main looper's Handler moves updateNotification onto the
                        // main thread, whatever thread ran the sleep.
                        new Handler(Looper.getMainLooper()).post(new LocationServiceTask(service, 0));
                    } catch (Exception ex) {
                        LocalLogManager instance = LocalLogManager.Companion.getInstance(service);
                        instance.writeLogAsync("LocationService: \u5f02\u6b65\u66f4\u65b0\u901a\u77e5\u5931\u8d25 - " + ex.getMessage());
                    }
                    return;
                }
            case 2:
                {
                    LocationService.Companion companion = LocationService.Companion;
                    // Only writes a fixed log entry; the service itself is not changed.
                    LocalLogManager.Companion.getInstance((LocationService) centroid)
                            .writeLogAsync("LocationService: \u7531\u4e8e\u521d\u59cb\u5316\u5931\u8d25\uff0c\u670d\u52a1\u5c06\u7ee7\u7eed\u8fd0\u884c\u4f46\u5b9a\u4f4d\u529f\u80fd\u4e0d\u53ef\u7528");
                    return;
                }
            default:
                // Passes the raw Context, so this mode has no LocationService requirement.
                LocationService.WakeLockAlarmReceiver.runWakeupCheck(centroid);
                return;
        }
    }
}
