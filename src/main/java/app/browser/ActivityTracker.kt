/*
 * Holds the app-wide screen wake lock so the lifecycle observer can release it.
 */
package app.browser

import android.os.PowerManager

/**
 * 屏幕常亮锁的持有处：取得锁的页面放在这里，应用进入后台时由 AppLifecycleObserver 释放并清空。
 */
object ActivityTracker {
    @Volatile
    var wakeLock: PowerManager.WakeLock? = null
}
