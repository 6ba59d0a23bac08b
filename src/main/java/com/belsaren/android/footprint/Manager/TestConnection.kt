/*
 * Checks that the Baidu netdisk link works by getting a valid token from the owner and loading the
 * user info with it. It then builds a success message from the account name that was stored.
 */
package com.belsaren.android.footprint.Manager

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.prefs.PrefsStore

class TestConnection(private val owner: BaiduBackupManager) {
    /** 测试百度网盘连接是否可用（获取 Token 并获取用户信息） */
    suspend operator fun invoke(): Result<String> = withContext(Dispatchers.IO) {
        try {
            val result = owner.getValidAccessToken()
            if (result.isFailure) {
                return@withContext Result.failure(result.exceptionOrNull() ?: Exception("获取授权 Token 失败"))
            }
            val token = result.getOrThrow()

            // 获取用户信息验证连接
            owner.fetchUserInfo(token)
            val analytics = PrefsStore.sharedInstance
            // The netdisk name is preferred, with the Baidu account name as a fallback. If both
            // are blank, the message has no name suffix.
            val name = analytics.baiduNetdiskName.ifBlank { analytics.baiduBaiduName }
            Result.success("连接成功" + if (name.isNotBlank()) " ($name)" else "")
        } catch (e: Exception) {
            Log.e("BaiduBackupManager", "testConnection failed", e)
            Result.failure(e)
        }
    }
}
