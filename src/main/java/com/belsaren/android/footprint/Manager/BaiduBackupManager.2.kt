package com.belsaren.android.footprint.Manager

import android.util.Log
import app.prefs.PrefsStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

/**
 * Tokens count as expired this long before their real expiry. With expiry at T ms, refreshing
 * starts at T - 300000.
 */
private const val REFRESH_THRESHOLD_MS = 5 * 60 * 1000L // 提前5分钟刷新

class BaiduBackupManager {

    data class BackupFileInfo(
        val fsId: Long,
        val path: String,
        val name: String,
        val size: Long,
        val serverMtime: Date
    )

    /** 用服务器中间件将授权码换取 access_token 和 session_key */
    suspend fun exchangeCodeForToken(code: String): Result<String> = withContext(Dispatchers.IO) {
        try {
            val json = JSONObject().apply { put("code", code.trim()) }
            val body = json.toString()
                .toRequestBody("application/json".toMediaType())

            val request = Request.Builder()
                .url("https://auth-server.example/api/baidu/exchange-token")
                .post(body)
                .header("Content-Type", "application/json")
                .build()

            val response = client.newCall(request).execute()
            val responseBody = response.body?.string() ?: ""

            if (!response.isSuccessful || responseBody.isBlank()) {
                return@withContext Result.failure(Exception("换取 Token 失败: $responseBody"))
            }

            val jsonResp = JSONObject(responseBody)
            val accessToken = jsonResp.optString("access_token", "")
            // expires_in is in seconds. When it is missing, 2592000 s (30 days) is assumed, giving
            // an expiry of now + 2592000000 ms.
            val expiresIn = jsonResp.optLong("expires_in", 2592000L)
            val sessionKey = jsonResp.optString("session_key", "")

            // Both values are required, because getValidAccessToken treats either being blank as
            // logged out.
            if (accessToken.isBlank() || sessionKey.isBlank()) {
                return@withContext Result.failure(Exception("换取 Token 失败: $responseBody"))
            }

            // 保存 Token 信息
            PrefsStore.sharedInstance.baiduAccessToken = accessToken
            PrefsStore.sharedInstance.baiduSessionKey = sessionKey
            PrefsStore.sharedInstance.baiduAccessTokenExpiry =
                System.currentTimeMillis() + expiresIn * 1000L

            // 获取用户信息
            fetchUserInfo(accessToken)

            Log.d("BaiduBackupManager", "Baidu token exchanged via server successfully")
            Result.success(accessToken)
        } catch (e: Exception) {
            Log.e("BaiduBackupManager", "exchangeCodeForToken error", e)
            Result.failure(e)
        }
    }

    /** 查询用户信息并保存 */
    private suspend fun fetchUserInfo(accessToken: String) = withContext(Dispatchers.IO) {
        // Errors here are only logged, so a failed user-info lookup never fails the token
        // exchange.
        try {
            val url =
                "https://pan.baidu.com/rest/2.0/xpan/nas?method=uinfo&access_token=$accessToken"
            val request = Request.Builder().url(url).get().build()
            val response = client.newCall(request).execute()
            val responseBody = response.body?.string() ?: ""
            if (response.isSuccessful && responseBody.isNotBlank()) {
                val json = JSONObject(responseBody)
                val baiduName = json.optString("baidu_name", "")
                // netdisk_name falls back to baidu_name when it is absent.
                val netdiskName = json.optString("netdisk_name", baiduName)

                // Blank names never overwrite previously stored ones.
                if (baiduName.isNotBlank()) {
                    PrefsStore.sharedInstance.baiduBaiduName = baiduName
                }
                if (netdiskName.isNotBlank()) {
                    PrefsStore.sharedInstance.baiduNetdiskName = netdiskName
                }
            }
        } catch (e: Exception) {
            Log.w("BaiduBackupManager", "fetchUserInfo error: ${e.message}")
        }
    }

    /** 获取有效的 access_token（自动刷新） */
    suspend fun getValidAccessToken(): Result<String> = withContext(Dispatchers.IO) {
        val accessToken = PrefsStore.sharedInstance.baiduAccessToken
        val expiry = PrefsStore.sharedInstance.baiduAccessTokenExpiry
        val sessionKey = PrefsStore.sharedInstance.baiduSessionKey

        if (accessToken.isBlank() || sessionKey.isBlank()) {
            return@withContext Result.failure(Exception("未登录百度网盘账号"))
        }

        // An expiry of 0, meaning none was stored, always falls through to a refresh.
        if (System.currentTimeMillis() < expiry - REFRESH_THRESHOLD_MS) {
            return@withContext Result.success(accessToken)
        }

        // Otherwise the stored session_key is used, and this returns the refresh result as is.
        refreshAccessToken(sessionKey)
    }

    /** 获取一生足迹备份目录下的文件列表 */
    suspend fun listBackups(): Result<List<BackupFileInfo>> = withContext(Dispatchers.IO) {
        try {
            val tokenResult = getValidAccessToken()
            if (tokenResult.isFailure) {
                // This fallback covers a failed Result that carries no exception.
                return@withContext Result.failure(tokenResult.exceptionOrNull() ?: Exception("未登录百度网盘账号"))
            }
            val accessToken = tokenResult.getOrThrow()

            val result = mutableListOf<BackupFileInfo>()
            // 优先尝试在旧版或新版的一生足迹目录中查找文件
            val searchDirs = listOf(
                "/apps/一生足迹/Android备份",
                "/一生足迹/Android备份",
                "/apps/一生足迹",
                "/一生足迹",
                "/"
            )
            
            for (dir in searchDirs) {
                try {
                    val url =
                        "https://pan.baidu.com/rest/2.0/xpan/file?method=list&dir=$dir&access_token=$accessToken"
                    val request = Request.Builder().url(url).get().build()
                    val response = client.newCall(request).execute()
                    val responseBody = response.body?.string() ?: ""

                    if (!response.isSuccessful || responseBody.isBlank()) {
                        continue
                    }

                    val json = JSONObject(responseBody)
                    // A nonzero errno is handled like an unreadable directory, so the next
                    // directory is tried.
                    if (json.optInt("errno", 0) != 0) continue

                    val list = json.optJSONArray("list") ?: JSONArray()
                    for (i in 0 until list.length()) {
                        val item = list.getJSONObject(i)
                        val isDir = item.optInt("isdir", 0)
                        val name = item.optString("server_filename", "")
                        val path = item.optString("path", "")
                        val fsId = item.optLong("fs_id", 0L)
                        val size = item.optLong("size", 0L)
                        // server_mtime is in seconds and Date needs milliseconds.
                        val mtime = item.optLong("server_mtime", 0L) * 1000L

                        // 跳过目录和 iOS 备份
                        if (isDir != 0) continue
                        // iOS backups are skipped whether marked by file name or by folder path.
                        if (name.contains("iOS", ignoreCase = true)) continue
                        if (path.contains("/iOS备份")) continue

                        // A file counts as a backup if it ends in .csv or starts with footprint_.
                        if (name.endsWith(".csv") || name.startsWith("footprint_")) {
                            result.add(
                                BackupFileInfo(
                                    fsId = fsId,
                                    path = path,
                                    name = name,
                                    size = size,
                                    serverMtime = Date(mtime)
                                )
                            )
                        }
                    }
                    
                    // 已找到备份，或首选目录可正常读取时，停止继续查找
                    if (result.isNotEmpty() || dir == "/apps/一生足迹/Android备份") {
                        // Stop once files are found, or once the first directory lists without
                        // error, even if it is empty. The fallback directories are only tried when
                        // that first one fails.
                        break
                    }
                } catch (e: Exception) {
                    // A failure in one directory is only logged, and the search moves on.
                    Log.w("BaiduBackupManager", "listBackups at $dir error: ${e.message}")
                }
            }
            
            // Finding no backups is a success with an empty list, not a failure.
            Result.success(result)
        } catch (e: Exception) {
            Log.e("BaiduBackupManager", "listBackups failed", e)
            Result.failure(e)
        }
    }

}
