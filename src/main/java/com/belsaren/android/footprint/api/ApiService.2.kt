package com.belsaren.android.footprint.api

import android.content.Context
import android.util.Log
import com.belsaren.android.footprint.Manager.UserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object ApiService {
    private const val TAG = "ApiService"

    /**
     * Must be set before bindGuestOrders runs; while it is null no token can be read and the call
     * fails as not logged in.
     */
    var context: Context? = null

    data class UserInfo(
        val id: String,
        val openid: String,
        val nickname: String?,
        val avatarUrl: String?,
        val isVip: Boolean = false,
        val vipExpireTime: Long = 0L
    )

    data class WechatLoginRequest(
        val code: String,
        val deviceId: String,
        val appVersion: String,
        val deviceModel: String
    )

    data class WechatScanSignature(
        val appId: String,
        val timestamp: String,
        val noncestr: String,
        val signature: String
    )

    /**
     * Runs on the IO dispatcher and never throws: network, timeout and JSON errors all come back
     * as Result.failure.
     */
    suspend fun bindGuestOrders(deviceId: String): Result<Boolean> = withContext(Dispatchers.IO) {
        try {
            // Look up the stored bearer token; an empty token counts as missing
            val appContext = context
            val token = if (appContext == null) {
                Log.e(TAG, "getStoredToken: Context is null")
                null
            } else {
                val storedToken = UserManager.getInstance(appContext).getCurrentUser().bearerToken
                    ?.takeIf { it.isNotEmpty() }
                Log.d(TAG, "getStoredToken: " + if (!storedToken.isNullOrEmpty()) "found" else "null/empty")
                storedToken
            }
            // A null or empty token fails at once, before any connection is opened.
            if (token.isNullOrEmpty()) {
                return@withContext Result.failure(Exception("用户未登录"))
            }

            val url = java.net.URL("https://backend.example/guest/bind")
            val connection = url.openConnection() as java.net.HttpURLConnection
            try {
                connection.requestMethod = "POST"
                connection.setRequestProperty("Authorization", "Bearer $token")
                connection.setRequestProperty("Content-Type", "application/json")
                connection.doOutput = true
                connection.connectTimeout = 30000
                connection.readTimeout = 30000

                val requestBody = JSONObject().apply {
                    put("device_id", deviceId)
                }

                // Sends {"device_id":"<deviceId>"} as UTF-8; use closes the stream once the body
                // is written.
                connection.outputStream.use { output ->
                    output.write(requestBody.toString().toByteArray(Charsets.UTF_8))
                }

                val responseCode = connection.responseCode
                val responseBody = if (responseCode == java.net.HttpURLConnection.HTTP_OK) {
                    connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
                } else {
                    // errorStream can be null, which leaves the body as an empty string.
                    connection.errorStream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
                }

                if (responseCode == java.net.HttpURLConnection.HTTP_OK) {
                    val json = JSONObject(responseBody)
                    // A 200 reply without "bound" gives success(false), not a failure.
                    val bound = json.optBoolean("bound", false)
                    Result.success(bound)
                } else {
                    Result.failure(Exception("绑定订单失败"))
                }
            } finally {
                // Runs on every path, including thrown exceptions.
                connection.disconnect()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Bind guest orders failed", e)
            Result.failure(e)
        }
    }
}
