/*
 * Static holder for sync flags, a last-sync time and weakly held activities. Three of the fields
 * are volatile, so writes to them are seen across threads.
 */
package com.belsaren.android.footprint;

import android.app.Activity;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class SyncState {
    public static volatile boolean isEnabled;
    public static volatile long lastSyncTime;
    public static volatile boolean isPending;
    public static boolean isRunning;
    public static final List<WeakReference<Activity>> activityList = Collections.synchronizedList(new ArrayList<>());
}
