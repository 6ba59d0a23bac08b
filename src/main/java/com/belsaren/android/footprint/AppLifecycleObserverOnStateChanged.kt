package com.belsaren.android.footprint

import com.belsaren.android.footprint.Manager.RealmModelManager

/**
 * AppLifecycleObserver外部扩展函数
 */

// 应用状态变化时的处理
private suspend fun AppLifecycleObserver.onStateChanged() {
    // 检查并处理残留的RunningSession
    RealmModelManager.getInstance(this.app).checkAndCleanupResidualRunningSession(app)
}
