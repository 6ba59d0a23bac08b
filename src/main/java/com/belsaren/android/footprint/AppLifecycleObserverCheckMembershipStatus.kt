/*
 * Runs the membership check, but skips it when no VIP trade number is stored and the last check
 * was less than twelve hours ago. It sends the version config from that check into an update
 * dialog. Every membership result resets expired membership, and exceptions are swallowed. Version
 * handling compares the remote config with the local and ignored version codes. It then shows a
 * forced or optional dialog through VersionUpdateDialogManager, where passing null closes it.
 */
package com.belsaren.android.footprint

import com.belsaren.android.footprint.Manager.MembershipCheckManager
import com.belsaren.android.footprint.Manager.VersionUpdateHelper
import com.belsaren.android.footprint.Manager.VersionManager.UpdateCheckResult
import com.belsaren.android.footprint.model.VersionConfig
import com.belsaren.android.footprint.ui.components.VersionUpdateData
import com.belsaren.android.footprint.ui.components.VersionUpdateDialogManager
import app.prefs.PrefsStore
import app.browser.MembershipChecker

/**
 * AppLifecycleObserver内部扩展函数
 */

// 检查会员过期状态
internal suspend fun AppLifecycleObserver.checkMembershipStatus() {
    try {
        val membershipManager = MembershipCheckManager.getInstance(app)

        val store = PrefsStore.getSharedInstance()
        if (store.userVipOutTradeNo.length <= 0) {
            val lastCheckTime = membershipManager.lastCheckTime
            // 12 h × 3,600,000 ms = 43,200,000 ms. For example, a check 5 hours ago gives
            // 18,000,000 ms, which is under the limit, so the function returns early.
            val twelveHoursInMillis = 43_200_000L
            if (System.currentTimeMillis() - lastCheckTime < twelveHoursInMillis) {
                return
            }
        }

        // The result callback ignores all three of its arguments and always resets expired
        // membership.
        membershipManager.checkMembershipStatus(
            onVersionCheck = { config ->
                // 处理版本检查
                handleVersionConfig(config)
            },
            onResult = { _, _, _ ->
                MembershipChecker.resetExpiredMembership(app)
            }
        )
    } catch (e: Exception) {
        // 忽略错误，不影响应用启动
    }
}

// 处理版本配置的公共方法
private fun AppLifecycleObserver.handleVersionConfig(config: VersionConfig) {
    // 获取用户已忽略的版本号（从SharedPreferences读取）
    val prefs = PrefsStore.getSharedInstance()
    val ignoredVersionCode = prefs.ignoredVersionCode

    // 检查是否需要更新
    val updateResult = VersionUpdateHelper.checkForUpdate(
        app,
        config.latestVersionCode,
        config.minVersionCode,
        ignoredVersionCode
    )
    // Local version code, shown next to the remote one in the dialog.
    val data = VersionUpdateHelper.getVersionCode(app)

    // 如果需要更新，弹出Compose更新弹窗
    when (updateResult) {
        is UpdateCheckResult.ForceUpdate -> {
            // A forced update passes no dismiss or ignore callbacks, so only the update action is
            // wired.
            VersionUpdateDialogManager.showDialog(
                VersionUpdateData(
                    localVersionCode = data,
                    remoteVersionCode = config.latestVersionCode,
                    isForceUpdate = true,
                    downloadUrl = config.downloadUrl,
                    onUpdate = { openUpdateLink(config) },
                    onDismiss = null,
                    onIgnoreUpdate = null
                )
            )
        }

        is UpdateCheckResult.OptionalUpdate -> {
            // Ignoring stores the remote latest version code, which later checks pass to
            // checkForUpdate as ignoredVersionCode, and then closes the dialog.
            VersionUpdateDialogManager.showDialog(
                VersionUpdateData(
                    localVersionCode = data,
                    remoteVersionCode = config.latestVersionCode,
                    isForceUpdate = false,
                    downloadUrl = config.downloadUrl,
                    onUpdate = { openUpdateLink(config) },
                    onDismiss = { VersionUpdateDialogManager.showDialog(null)},
                    onIgnoreUpdate = {
                        prefs.ignoredVersionCode = config.latestVersionCode
                        VersionUpdateDialogManager.showDialog(null)
                    }
                )
            )
        }

        is UpdateCheckResult.NoUpdate -> {}
    }
}

// 打开更新链接
private fun AppLifecycleObserver.openUpdateLink(config: VersionConfig) {
        VersionUpdateHelper.openUpdateLink(app, config.downloadUrl)
    }
