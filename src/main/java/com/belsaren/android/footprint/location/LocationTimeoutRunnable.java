/*
 * Acts on the timing or movement state of its target when the delay ends. The watchdog compares
 * the manager's last fix times with the clock and either re-arms itself or exits. The stop timeout
 * resets the tracker's movement state and restarts it.
 */
package com.belsaren.android.footprint.location;

import com.belsaren.android.footprint.Manager.LocalLogManager;

/**
 * Delayed task chosen by kind. Kind 0 is the LocationManager2 watchdog; any other kind is the
 * FootprintTencentLocationManager stop timeout.
 */
public final class LocationTimeoutRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public LocationTimeoutRunnable(Object obj, int kind) {
        this.kind = kind;
        target = obj;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                LocationManager2 manager = (LocationManager2) target;
                // Whole seconds since the epoch, so lastGpsTime and lastNetTime must use the same
                // unit for the comparison to hold.
                long now = System.currentTimeMillis() / 1000;
                long latest = Math.max(manager.lastGpsTime, manager.lastNetTime);
                // If neither time is above 0, the recent-fix check is skipped and autoExit runs at
                // once. Example: now 1000 and latest 800 give a delta of 200, which re-arms; a
                // delta of exactly 300 exits.
                if (latest > 0) {
                    long deltaSeconds = now - latest;
                    if (deltaSeconds < 300) {
                        LocalLogManager logger = LocalLogManager.Companion.getInstance(manager.context);
                        logger.writeLogAsync("LocationManager: 检测到最近有GPS更新，跳过自动退出 (距上次更新" + deltaSeconds + "秒)");
                        // Re-arms the watchdog and returns early so autoExit is not reached.
                        manager.scheduleWatchdog();
                        return;
                    }
                }
                LocalLogManager logger2 = LocalLogManager.Companion.getInstance(manager.context);
                logger2.writeLogAsync("LocationManager: 5分钟未收到定位更新，触发自动退出");
                manager.autoExit();
                return;
            default:
                FootprintTencentLocationManager tracker = (FootprintTencentLocationManager) target;
                // Does nothing if the tracker is no longer moving; otherwise the filter's points
                // and index are reset before restartIfActive runs.
                if (tracker.isMoving) {
                    tracker.getLogger().writeLogAsync("系统定位: Stop detected (timeout), switching to sleep");
                    tracker.isMoving = false;
                    MovementDetectionState movementFilter = tracker.movementFilter;
                    movementFilter.points.clear();
                    movementFilter.index = 0;
                    tracker.restartIfActive();
                }
                return;
        }
    }
}
