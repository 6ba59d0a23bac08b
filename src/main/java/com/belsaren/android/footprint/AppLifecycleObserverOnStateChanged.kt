package com.belsaren.android.footprint

import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.Manager.checkAndCleanupResidualRunningSession

/**
 * AppLifecycleObserver外部扩展函数
 */

// 应用状态变化时的处理
internal suspend fun AppLifecycleObserver.onForegroundResumed() {
    // 检查并处理残留的RunningSession
    RealmModelManager.getInstance(this.app).checkAndCleanupResidualRunningSession(app)
}
