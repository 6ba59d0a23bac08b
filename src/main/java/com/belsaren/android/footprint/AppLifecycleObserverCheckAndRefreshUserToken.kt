/*
 * Checks at startup whether the stored user session is still usable and writes a relogin log line
 * when it is not; no exception escapes. A logged-out user, an expired refresh token (which also
 * clears the session) or a failed refresh all give false, while valid tokens give true.
 */
package com.belsaren.android.footprint

import com.belsaren.android.footprint.Manager.LocalLogManager
import com.belsaren.android.footprint.Manager.UserManager

/**
 * AppLifecycleObserver内部扩展函数
 */

// 检查并刷新用户令牌
internal suspend fun AppLifecycleObserver.checkAndRefreshUserToken() {
    try {
        val userManager = UserManager.getInstance(app)

        // 检查是否需要刷新令牌
        val needsRefresh = if (!userManager.isLoggedIn()) {
            false
        } else {
            val currentUser = userManager.currentUser()

            when {
                // 刷新令牌已过期，需要重新登录
                currentUser.isRefreshTokenExpired -> {
                    userManager.clearSession()
                    false
                }
                // 访问令牌即将过期或已过期
                currentUser.isAccessTokenNearExpiry || currentUser.isAccessTokenExpired -> {
                    // Only a result equal to true counts as usable.
                    userManager.refreshSession(isForceRelogin = false) == true
                }
                // 检查是否需要每日刷新
                currentUser.isTimeForDailyRefresh -> {
                    userManager.refreshSession(isForceRelogin = true) == true
                }
                else -> true
            }
        }

        if (!needsRefresh) {
            // 记录需要重新登录的日志
            LocalLogManager.getInstance(app).writeLogAsync("用户令牌已过期或刷新失败，需要重新登录")
        }
    } catch (e: Exception) {
        // 记录错误但不影响应用启动
        LocalLogManager.getInstance(app).writeLogAsync("检查用户令牌失败: ${e.message}")
    }
}
