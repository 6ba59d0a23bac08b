/*
 * Decides whether the installed app needs a forced, optional or no update by comparing its version
 * code with values passed in, and opens a place to get the update. checkForUpdate reads the
 * installed code through getVersionCode and returns one of VersionManager's UpdateCheckResult
 * variants. openUpdateLink stands apart from the check: on Xiaomi devices it tries the Xiaomi
 * market first, then falls back to the given URL. The object keeps no state besides its log tag.
 */
package com.belsaren.android.footprint.Manager

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import com.belsaren.android.footprint.MyApplication

/**
 * 版本更新助手
 *
 * 负责版本检查和跳转小米应用商店
 */
object VersionUpdateHelper {

    private const val TAG = "VersionManager"

    /**
     * 检查版本更新
     * @param latestVersion 最新版本号
     * @param minVersion 最低支持版本号
     * @param ignoredVersion 用户忽略的版本号
     * @return 更新检查结果
     */
    fun checkForUpdate(
        context: Context,
        latestVersion: Int,
        minVersion: Int,
        ignoredVersion: Int
    ): VersionManager.UpdateCheckResult {
        val currentVersion = getVersionCode(context)
        Log.d(
            TAG,
            "版本检查: 当前版本=$currentVersion, 最新版本=$latestVersion, 最低版本=$minVersion, 忽略版本=$ignoredVersion"
        )

        // The minVersion branch is tested first, so an ignored version cannot skip a forced
        // update: current 5, min 6, latest 8, ignored 8 gives ForceUpdate.
        return when {
            // 当前版本低于最低版本，强制更新
            currentVersion < minVersion -> {
                VersionManager.UpdateCheckResult.ForceUpdate(
                    currentVersion = currentVersion,
                    latestVersion = latestVersion,
                    minVersion = minVersion
                )
            }

            // 当前版本低于最新版本，可选更新
            currentVersion < latestVersion -> {
                // 检查是否忽略该版本
                if (latestVersion == ignoredVersion) {
                    // Only an exact match with latestVersion suppresses the prompt: current 5,
                    // latest 8, ignored 7 still gives OptionalUpdate.
                    Log.d(TAG, "版本 $latestVersion 已被用户忽略")
                    VersionManager.UpdateCheckResult.NoUpdate(currentVersion)
                } else {
                    VersionManager.UpdateCheckResult.OptionalUpdate(
                        currentVersion = currentVersion,
                        latestVersion = latestVersion
                    )
                }
            }

            // 当前版本已是最新
            else -> {
                // Also reached when the installed code is above latestVersion.
                VersionManager.UpdateCheckResult.NoUpdate(currentVersion)
            }
        }
    }

    /**
     * 获取当前应用的版本号
     */
    fun getVersionCode(context: Context): Int {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // toInt keeps only the low 32 bits of the long code.
                packageInfo.longVersionCode.toInt()
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode
            }
        } catch (e: Exception) {
            Log.e(TAG, "获取版本号失败", e)
            // On failure the check runs as if version 1 were installed, so any minVersion above 1
            // yields ForceUpdate.
            1
        }
    }

    /**
     * 打开下载链接（跳转小米应用商店或浏览器）
     */
    fun openUpdateLink(application: MyApplication, downloadUrl: String) {
        if (Build.MANUFACTURER.equals("Xiaomi", ignoreCase = true)) {
            try {
                val marketIntent = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse("market://details?id=${application.packageName}&from=Other")
                    setPackage("com.xiaomi.market")
                    // NEW_TASK is needed because the activity is started from the application
                    // context, not an activity.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                if (marketIntent.resolveActivity(application.packageManager) != null) {
                    application.startActivity(marketIntent)
                    Log.d(TAG, "已跳转小米应用商店")
                    // Returning here skips the browser; a missing market app or any exception
                    // falls through to the download URL.
                    return
                } else {
                    Log.d(TAG, "未找到小米应用商店")
                }
            } catch (e: Exception) {
                Log.e(TAG, "跳转小米应用商店失败", e)
            }
        }

        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            application.startActivity(intent)
            Log.d(TAG, "打开下载链接: $downloadUrl")
        } catch (e: Exception) {
            // Failures are only logged; the caller gets no result.
            Log.e(TAG, "打开下载链接失败", e)
        }
    }
}
