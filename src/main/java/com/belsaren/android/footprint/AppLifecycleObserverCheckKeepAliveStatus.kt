/*
 * Restarts keep-alive through initializeKeepAlive when the manager reports it is not running, and
 * logs any exception instead of propagating it.
 */
package com.belsaren.android.footprint

import com.belsaren.android.footprint.Manager.LocalLogManager
import com.belsaren.android.footprint.keepalive.KeepAliveManager

/**
 * AppLifecycleObserver内部扩展函数
 */

// 检查保活状态
internal fun AppLifecycleObserver.checkKeepAliveStatus() {
    try {
        val manager = KeepAliveManager.getInstance(app)
        // The status is read once; if re-initialization itself throws, the catch only logs it.
        val status = manager.getKeepAliveStatus()

        // 如果保活服务未启动，尝试重新初始化
        if (!status.isRunning) {
            manager.initializeKeepAlive()
        }
    } catch (e: Exception) {
        // 记录错误但不影响应用启动
        LocalLogManager.getInstance(app).writeLogAsync("检查保活机制状态失败: ${e.message}")
    }
}
