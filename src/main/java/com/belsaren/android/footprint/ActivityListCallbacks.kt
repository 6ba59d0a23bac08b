/*
 * Keeps SyncState.activityList as weak references to created activities: one is added on creation
 * and pruned on destruction, and the other callbacks do nothing. Each access locks the list object
 * itself, so other code using the list must synchronize on that same object.
 */
package com.belsaren.android.footprint

import android.app.Activity
import android.app.Application
import android.os.Bundle

import java.lang.ref.WeakReference

/**
 * ActivityListCallbacks - Activity生命周期回调
 *
 * 记录已创建的Activity，并在Activity销毁时移除其引用及已被回收的引用
 */
internal class ActivityListCallbacks : Application.ActivityLifecycleCallbacks{

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        synchronized(SyncState.activityList) {
            SyncState.activityList.add(WeakReference(activity))
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        synchronized(SyncState.activityList) {
            val iterator = SyncState.activityList.iterator()
            while (iterator.hasNext()) {
                val ref = iterator.next()
                // Also drops references already cleared by garbage collection; removing through
                // the iterator is what allows removal during the loop.
                if (ref.get() == null || ref.get() == activity) {
                    iterator.remove()
                }
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }
}
