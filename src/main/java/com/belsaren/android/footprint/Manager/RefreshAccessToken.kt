/*
 * Asks the app's own server to renew the Baidu access token for a session key. A new token is
 * saved in PrefsStore together with an absolute expiry time, and then the owner reloads the user
 * info. The call returns the token, or a failure that carries the raw response body.
 */
package com.belsaren.android.footprint.Manager

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import app.prefs.PrefsStore
import com.belsaren.android.footprint.api.ApiService

class RefreshAccessToken(private val owner: BaiduBackupManager, private val sessionKey: String) {
    /** 通过服务端刷新 access_token */
    suspend operator fun invoke(): Result<String> = withContext(Dispatchers.IO) {
        try {
            val refreshJson = JSONObject().apply {
                put("session_key", sessionKey)
            }
            val body = refreshJson.toString()
                .toRequestBody("application/json".toMediaType())

            val request = Request.Builder()
                .url("${ApiService.BASE_URL}/api/baidu/refresh-token")
                .post(body)
                .header("Content-Type", "application/json")
                .build()

            val response = owner.client.newCall(request).execute()
            val bodyStr = response.body?.string() ?: ""
            if (response.isSuccessful && bodyStr.isNotBlank()) {
                val json = JSONObject(bodyStr)
                val newAccessToken = json.optString("access_token", "")
                // expires_in is in seconds and defaults to 2592000 (30 days). For example, 7200
                // gives an expiry of now plus 7,200,000 ms.
                val expiresIn = json.optLong("expires_in", 2592000L)

                // A blank token falls through to the failure below, and nothing is stored.
                if (newAccessToken.isNotBlank()) {
                    val analytics = PrefsStore.sharedInstance
                    analytics.baiduAccessToken = newAccessToken
                    analytics.baiduAccessTokenExpiry = System.currentTimeMillis() + expiresIn * 1000L
                    // 同时刷新用户信息
                    owner.fetchUserInfo(newAccessToken)
                    Log.d("BaiduBackupManager", "Baidu token refreshed via server successfully")
                    return@withContext Result.success(newAccessToken)
                }
            }
            // Reached on a non-2xx status, an empty body, or a missing token.
            Result.failure(Exception("刷新 Token 失败: $bodyStr"))
        } catch (e: Exception) {
            Log.e("BaiduBackupManager", "refreshAccessToken error", e)
            Result.failure(e)
        }
    }
}
